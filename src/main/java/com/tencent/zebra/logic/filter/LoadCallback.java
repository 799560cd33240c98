/*
 * Gets either the loaded SelectionState or the exception that stopped loading.
 */
package com.tencent.zebra.logic.filter;

public interface LoadCallback {
    public void onLoaded(SelectionState selectionState);
    public void onError(Exception e);
}
