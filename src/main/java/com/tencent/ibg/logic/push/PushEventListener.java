/*
 * Listener pair fired when a push request's network exchange starts and when it finishes.
 */
package com.tencent.ibg.logic.push;

import com.tencent.ibg.library.event.Event;

public interface PushEventListener extends Event {
    void onPushStart(PushBase<?> push);
    void onPushFinish(PushBase<?> push);
}
