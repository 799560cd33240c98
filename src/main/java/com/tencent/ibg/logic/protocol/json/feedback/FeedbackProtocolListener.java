/*
 * Adds onResult, through which ProtocolJsonFeedback reports the server code and message, or -1.
 */
package com.tencent.ibg.logic.protocol.json.feedback;

import com.tencent.ibg.logic.protocol.json.JsonProtocolListener;

/**
 * ProtocolJsonFeedback回调清单
 *
 */
public interface FeedbackProtocolListener extends JsonProtocolListener{
	
    public void onResult(int err_code, String err_msg);
}
