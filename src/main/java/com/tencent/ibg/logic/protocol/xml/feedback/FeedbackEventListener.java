/*
 * Receives a request outcome as an integer result code plus an info string.
 */
package com.tencent.ibg.logic.protocol.xml.feedback;

import com.tencent.ibg.logic.protocol.xml.XmlProtocolListener;

public interface FeedbackEventListener extends XmlProtocolListener {

    void onResponseFeedbackResult(int result, String info);
}
