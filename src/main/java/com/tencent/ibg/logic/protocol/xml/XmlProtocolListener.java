/*
 * Start and finish callbacks that ProtocolXmlBase fires to its listeners around each request.
 */
package com.tencent.ibg.logic.protocol.xml;

import com.tencent.ibg.library.event.Event;

/**
 * XmlProtocol回调基类
 *
 */
public interface XmlProtocolListener extends Event {
    public void onStart(ProtocolXmlBase<?> request);
    public void onFinish(ProtocolXmlBase<?> request);
}
