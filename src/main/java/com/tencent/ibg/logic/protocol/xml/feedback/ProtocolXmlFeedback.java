/*
 * Gathers user feedback fields into the inherited JSON request object, logs it and hands off to
 * the base request, then turns the server's reply into a result for listeners. Each setter writes
 * one key into the shared mJSONRequest, and each getter reads it back through JsonUtil, so fields
 * set before request() show up in its log line. Replies reach listeners as code 0 with "success",
 * or code -1 with a message.
 */
package com.tencent.ibg.logic.protocol.xml.feedback;

import com.tencent.ibg.logic.protocol.xml.ProtocolXmlBase;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.ibg.utils.utils.JsonUtil;
import com.tencent.zebra.util.AddressUtil;

import org.json.JSONException;

public class ProtocolXmlFeedback extends ProtocolXmlBase<FeedbackEventListener> {
    public final static String JSONKEY_ACCOUNT = "account";
    public final static String JSONKEY_PLATFORM = "platform";
    public final static String JSONKEY_DEVICE_INFO = "device_info";
    public final static String JSONKEY_VERSION = "version";
    public final static String JSONKEY_COUNTRY = "country";
    public final static String JSONKEY_REGION = "region";
    public final static String JSONKEY_NET_TYPE = "net";
    public final static String JSONKEY_RESOLUTION = "resolution";
    public final static String JSONKEY_EMAIL = "email";
    public final static String JSONKEY_CONTENT = "content";

    public ProtocolXmlFeedback() {
        // Binds this request to the feedback address from AddressUtil; the second argument is
        // passed through to the base unchanged.
        super(AddressUtil.FEEDBACK_URL, -1);
    }

    @Override
    public void onSuccess(String result) {
        // Success is a plain substring test: any reply containing that exact tag counts, whatever
        // else it holds. A null reply, or one like "<result>1</result>", falls into the -1 branch.
        if (result == null || !result.contains("<result>0</result>")) {
            // The raw reply is forwarded as the message, and a null reply is replaced by a literal
            // string, so listeners always get a non-null message here.
            fireEvent().onResponseFeedbackResult(-1, result == null ? "result == null" : result);
        } else {
            fireEvent().onResponseFeedbackResult(0, "success");
        }
    }

    @Override
    public void onFailure(String info, Throwable e) {
        AppLog.info("testdev", "feedback onFailure:info=" + info + " e=" + e);
        // Only info reaches listeners; the throwable appears only in the log line above.
        fireEvent().onResponseFeedbackResult(-1, info);
    }

    public String getEmail() {
        return JsonUtil.getString(mJSONRequest, JSONKEY_EMAIL);
    }

    public void setEmail(String value) {
        try {
            // put replaces any earlier value under the same key, and with org.json a null value
            // removes the key instead. A JSONException is only printed, so the request keeps
            // whatever it held before.
            mJSONRequest.put(JSONKEY_EMAIL, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getContent() {
        return JsonUtil.getString(mJSONRequest, JSONKEY_CONTENT);
    }

    public void setContent(String value) {
        try {
            mJSONRequest.put(JSONKEY_CONTENT, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPlatform() {
        return JsonUtil.getString(mJSONRequest, JSONKEY_PLATFORM);
    }

    public void setPlatform(String value) {
        try {
            mJSONRequest.put(JSONKEY_PLATFORM, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDeviceInfo() {
        return JsonUtil.getString(mJSONRequest, JSONKEY_DEVICE_INFO);
    }

    public void setDeviceInfo(String value) {
        try {
            mJSONRequest.put(JSONKEY_DEVICE_INFO, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getVersion() {
        return JsonUtil.getString(mJSONRequest, JSONKEY_VERSION);
    }

    public void setVersion(String value) {
        try {
            mJSONRequest.put(JSONKEY_VERSION, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCountry() {
        return JsonUtil.getString(mJSONRequest, JSONKEY_COUNTRY);
    }

    public void setCountry(String value) {
        try {
            mJSONRequest.put(JSONKEY_COUNTRY, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getRegion() {
        return JsonUtil.getString(mJSONRequest, JSONKEY_REGION);
    }

    public void setRegion(String value) {
        try {
            mJSONRequest.put(JSONKEY_REGION, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getNetType() {
        // Unlike the other fields, the network type is stored and read back as a JSON number
        // rather than a string.
        return JsonUtil.getInt(mJSONRequest, JSONKEY_NET_TYPE);
    }

    public void setNetType(int value) {
        try {
            mJSONRequest.put(JSONKEY_NET_TYPE, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getResolution() {
        return JsonUtil.getString(mJSONRequest, JSONKEY_RESOLUTION);
    }

    public void setResolution(String value) {
        try {
            mJSONRequest.put(JSONKEY_RESOLUTION, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAccount() {
        return JsonUtil.getString(mJSONRequest, JSONKEY_ACCOUNT);
    }

    public void setAccount(String value) {
        try {
            mJSONRequest.put(JSONKEY_ACCOUNT, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int request() {
        // The whole payload is logged, including the email and content fields, before the base
        // request runs.
        AppLog.info("testdev", "feedback request:" + mJSONRequest.toString());
        // Returns the base class's result unchanged.
        return super.request();
    }
}
