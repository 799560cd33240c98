/*
 * Adds a result callback, carrying an integer code and info text, to the push events.
 */
package com.tencent.ibg.logic.push;

public interface PushResultListener extends PushEventListener {

    void onPushResult(int result, String info);
}
