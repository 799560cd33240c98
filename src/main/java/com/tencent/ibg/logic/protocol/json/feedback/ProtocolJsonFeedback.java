/*
 * Sends user feedback. The setters put email, content, device and locale details into the
 * inherited JSON body, and request() logs the body and sends it through ProtocolJsonBase. Every
 * outcome reaches listeners as one onResult(code, message) call: a parsed reply supplies err_code
 * and err_msg, and any failure becomes code -1 with the failure text. The class has its own
 * endpoint and passes -1 as the protocol id.
 */
package com.tencent.ibg.logic.protocol.json.feedback;

import com.tencent.ibg.logic.protocol.json.ProtocolJsonBase;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.ibg.utils.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向server发送意见建议
 *
 */
public class ProtocolJsonFeedback extends ProtocolJsonBase<FeedbackProtocolListener> {
	/**用户邮箱*/
	public static final String JSONKEY_EMAIL = "email";
	/**用户反馈内容*/
	public static final String JSONKEY_CONTENT = "content";
	/**用户登陆平台，例如 ios,android, or symbian*/
	public static final String JSONKEY_PLATFORM = "platform";
	/**手机规格例如 15D,17D*/
	public static final String JSONKEY_DEVICE_INFO = "device_info";
	/**用户所使用app的正式版本名称例如 1.0.6,1.0.7*/
	public static final String JSONKEY_VERSION = "version";
	/**国家例如 U.S.A*/
	public static final String JSONKEY_COUNTRY = "country";
	/**地区例如 northwestern*/
	public static final String JSONKEY_REGION = "region";
	/**网络规格例如 EDGE,WLAN*/
	public static final String JSONKEY_NET_TYPE = "net";
	/**屏幕分辨率例如 480*800*/
	public static final String JSONKEY_RESOLUTION = "resolution";
	/**用户帐号*/
	public static final String JSONKEY_ACCOUNT = "account";
	/**server返回值code*/
	public static final String JSONKEY_ERROR_CODE = "err_code";
	/**server返回值描述*/
	public static final String JSONKEY_ERROR_MESSAGE = "err_msg";
	
    /**
     * Passes its own endpoint instead of BASE_URL and -1 as the protocol id, so protocol_id is -1
     * in the body and getProtocolID() returns -1.
     */
    public ProtocolJsonFeedback(){
    	super("http://api.service.example/fcgi-bin/feedback", -1);
    }

	/**
	 * ProtocolJsonBase only calls this with a freshly parsed object, so the null branch runs only
	 * on a direct call.
	 */
	@Override
	public void onSuccess(JSONObject json) {
		AppLog.info("devuser", "feedback onSuccess:" + "json=" + json);
		if(json == null)
			fireEvent().onResult(-1, "result == null");
		else{
			// Inside this class, JSONKEY_ERROR_CODE is "err_code", which hides the base class's
			// "errorcode", so the reply is read with the feedback key names.
			int err_code = JsonUtil.getInt(json, JSONKEY_ERROR_CODE);
			String err_msg = JsonUtil.getString(json, JSONKEY_ERROR_MESSAGE);
			fireEvent().onResult(err_code, err_msg);
		}
	}

    @Override
    public void onFailure(String info, Throwable e) {
		AppLog.info("devuser", "feedback onFailure:" + "info=" + info + " e=" + e );
		// Network errors, a missing body and unparseable JSON all become code -1 with the failure
		// text as the message, the same code a null reply gets.
		fireEvent().onResult(-1, info);
    }
    
    /**
     * The getters read values back from the request body, so they return only what the setters or
     * the base constructor put there.
     */
    public String getEmail() {
        return JsonUtil.getString(mJSONRequest, JSONKEY_EMAIL);
      }

      /**
       * Each setter writes one key of the request body. org.json removes the key when the value is
       * null, and a JSONException is only printed.
       */
      public void setEmail(String email) {
        try {
    		mJSONRequest.put(JSONKEY_EMAIL, email);
        } catch (JSONException e) {
      		e.printStackTrace();
        }
      }

      public String getContent() {
          return JsonUtil.getString(mJSONRequest, JSONKEY_CONTENT);
      }

      public void setContent(String content) {
          try {
        	  mJSONRequest.put(JSONKEY_CONTENT, content);
          } catch (JSONException e) {
        	  e.printStackTrace();
          }
      }
      
      public String getPlatform() {
          return JsonUtil.getString(mJSONRequest, JSONKEY_PLATFORM);
      }

      public void setPlatform(String platform) {
          try {
        	  mJSONRequest.put(JSONKEY_PLATFORM, platform);
          } catch (JSONException e) {
        	  e.printStackTrace();
          }
      }
      
      public String getDeviceInfo() {
          return JsonUtil.getString(mJSONRequest, JSONKEY_DEVICE_INFO);
      }

      public void setDeviceInfo(String deviceInfo) {
          try {
        	  mJSONRequest.put(JSONKEY_DEVICE_INFO, deviceInfo);
          } catch (JSONException e) {
        	  e.printStackTrace();
          }
      }
      
      public String getVersion() {
          return JsonUtil.getString(mJSONRequest, JSONKEY_VERSION);
      }

      public void setVersion(String version) {
          try {
        	  mJSONRequest.put(JSONKEY_VERSION, version);
          } catch (JSONException e) {
        	  e.printStackTrace();
          }
      }
      
      public String getCountry() {
          return JsonUtil.getString(mJSONRequest, JSONKEY_COUNTRY);
      }

      public void setCountry(String country) {
          try {
        	  mJSONRequest.put(JSONKEY_COUNTRY, country);
          } catch (JSONException e) {
        	  e.printStackTrace();
          }
      }
      
      public String getRegion() {
          return JsonUtil.getString(mJSONRequest, JSONKEY_REGION);
      }

      public void setRegion(String region) {
          try {
        	  mJSONRequest.put(JSONKEY_REGION, region);
          } catch (JSONException e) {
        	  e.printStackTrace();
          }
      }
      
      /**
       * The network type is stored as an int, unlike the string fields around it.
       */
      public int getNetType() {
          return JsonUtil.getInt(mJSONRequest, JSONKEY_NET_TYPE);
      }

      public void setNetType(int netType) {
          try {
        	  mJSONRequest.put(JSONKEY_NET_TYPE, netType);
          } catch (JSONException e) {
        	  e.printStackTrace();
          }
      }
      
      public String getResolution() {
          return JsonUtil.getString(mJSONRequest, JSONKEY_RESOLUTION);
      }

      public void setResolution(String resolution) {
          try {
        	  mJSONRequest.put(JSONKEY_RESOLUTION, resolution);
          } catch (JSONException e) {
        	  e.printStackTrace();
          }
      }
      
      public String getAccount() {
          return JsonUtil.getString(mJSONRequest, JSONKEY_ACCOUNT);
      }

      public void setAccount(String account) {
          try {
        	  mJSONRequest.put(JSONKEY_ACCOUNT, account);
          } catch (JSONException e) {
        	  e.printStackTrace();
          }
      }
      
    /**
     * Logs the full body before the base class encrypts or encodes it and sends it.
     */
    @Override
    public int request() {
    	AppLog.info("devuser", "feedback request:" + mJSONRequest.toString());
    	return super.request();
    }
}
