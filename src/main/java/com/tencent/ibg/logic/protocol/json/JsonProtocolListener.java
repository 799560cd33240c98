/*
 * Start and finish callbacks that ProtocolJsonBase fires to its listeners around each request.
 */
package com.tencent.ibg.logic.protocol.json;

import com.tencent.ibg.library.event.Event;

/**
 * JsonProtocol回调基类
 *
 */
public interface JsonProtocolListener extends Event {
    public void onStart(ProtocolJsonBase<?> request);
    public void onFinish(ProtocolJsonBase<?> request);
}
