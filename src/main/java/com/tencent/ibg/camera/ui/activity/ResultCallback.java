/*
 * Generic single-method callback that delivers one result of type T.
 */
package com.tencent.ibg.camera.ui.activity;

public interface ResultCallback<T> {
	public void onResult(T t);
}
