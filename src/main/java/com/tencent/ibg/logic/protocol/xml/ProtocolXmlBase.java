/*
 * Base for requests that keep their fields in a JSON object but send an XML document. request()
 * renders the object with one of two fixed templates, feedback or push, escapes each value,
 * optionally AES-encrypts and then Base64-encodes the bytes, and hands them to GenericRequest.
 * Event registration, the mResponse window and the observer callbacks follow the same order as in
 * ProtocolJsonBase. The difference is that a successful body reaches onSuccess(String) as raw text
 * without parsing. The protocol id and device type written by the constructor stay in the JSON
 * object, but neither template outputs them.
 */
package com.tencent.ibg.logic.protocol.xml;

import android.text.format.Time;
import android.util.Log;

import com.tencent.ibg.library.event.EventRegistry;
import com.tencent.ibg.library.event.impl.EventProducer;
import com.tencent.ibg.library.network.GenericRequest;
import com.tencent.ibg.library.network.NetworkRequestBase;
import com.tencent.ibg.library.network.RequestObserver;
import com.tencent.ibg.library.network.RequestState;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.ibg.utils.utils.GenericUtils;
import com.tencent.ibg.utils.utils.CryptoUtil;
import com.tencent.ibg.utils.utils.JsonUtil;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Xml协议基类
*
*/
public abstract class ProtocolXmlBase<IConcreteEvent extends XmlProtocolListener> extends
	GenericRequest  implements EventRegistry<IConcreteEvent>, RequestObserver {

	 /**
	  * Template selectors for request(int); the no-argument request() uses FEEDBACK_XML.
	  */
	 public static final int FEEDBACK_XML = 1;
	 public static final int PUSH_XML = 0;
	/**Json请求包中保存协议号的key*/
	public static final String JSONKEY_PROTOCOL_ID = "protocol_id";
	/**Json请求包中保存协议错误码的key*/
	public static final String JSONKEY_ERROR_CODE = "errorcode";

	/**服务器地址*/
	public final static String BASE_URL = "http://feedback.camera.example/";
	/** 文件下载地址 */
	public final static String DOWNLOAD_URL = "http://203.0.113.10/";

	/**
	 * Only DEVICE_ID_ANDROID is written, and neither XML template reads device_id.
	 */
	public static final int DEVICE_ID_DEFAULT = 0;
	public static final int DEVICE_ID_ANDROID = 1;
	public static final int DEVICE_ID_IPHONE = 2;

	/**Json请求包中保存机器设备類型的key*/
	public static final String JSONKEY_DEVICE_ID = "device_id";
	private static final String TAG = "ProtocolJsonBase";

	public static final int CLI_OK = 0;
	public static final int CLI_UNKNOW_ERR = -1;                     //系统未知错误
	public static final int CLI_NOT_LOGIN_ERR = -2;                  //没有登录
	public static final int CLI_NOCOUNT_ERR = -3;                    //积分不足
	public static final int CLI_SENDCOINS_ERR = -4;                  //金币不足
	public static final int CLI_INVALID_PARAMETER_ERR = -5;          //参数错误
	public static final int CLI_ITEM_NOT_EXIST = -6;                 //物品不存在
	public static final int CLI_ITEM_ALREADY_EXIST = -7;             //物品已经存在
    
	/**
	 * Read by request(int) while building the body, so set them before sending.
	 */
	private boolean mIsEncodeToBase64 = false;
	private boolean mIsEncodeToAES = false;
    
	/**
	 * Holds the response only while an observer callback runs.
	 */
	private RequestState mResponse = null;
  
	/**Json请求包*/
	protected JSONObject mJSONRequest = null;
	private EventProducer<IConcreteEvent> mEventProducer;

		/**
	 * 构造函数
	 * @param
	 * protocolID: 协议ID
	 */
	public ProtocolXmlBase(int protocolID) {
		this(BASE_URL, protocolID);
	}
    
	/**
	 * Seeds the JSON like the JSON base; only the keys that the templates read end up in the XML.
	 */
	public ProtocolXmlBase(String url, int protocolID){
		super(url);
		mJSONRequest = new JSONObject();
		mEventProducer = new EventProducer<IConcreteEvent>(GenericUtils.getSuperclassTypeArgument(this.getClass()));
		setRequestType(1);
		try {
        	/**将协议号写到JSON里*/
			mJSONRequest.put(JSONKEY_PROTOCOL_ID, protocolID);
        	/**将设备類型写到JSON里, 永远发Android设备類型*/
			mJSONRequest.put(JSONKEY_DEVICE_ID, DEVICE_ID_ANDROID);
		} catch (JSONException e) {
			AppLog.error(TAG, e.getMessage());
		}
	}

    /**
     * 初始化协议ID
     * @param protocolID: 協议ID
     */
	public void setProtocolID(int protocolID)
	{
		try {
			mJSONRequest.put(JSONKEY_PROTOCOL_ID, protocolID);
		} catch (JSONException e) {
			AppLog.error(TAG, e.getMessage());
		}
	}
    
    /**
     * 获取协议ID
     */
	public int getProtocolID()
	{
		// 0 when the key is missing or cannot be read as an integer.
		int nProtocolID = 0;
		try {
			nProtocolID = mJSONRequest.getInt(JSONKEY_PROTOCOL_ID);
		} catch (JSONException e) {
			AppLog.error(TAG, e.getMessage());
			nProtocolID = 0;
		}
        return nProtocolID;
	}
	/**
	 * Stored under "openudid", the key that pushJsonToXml reads.
	 */
	public void setOpenUdid(String openUdid)
	{
		try {
			mJSONRequest.put("openudid", openUdid);
		} catch (JSONException e) {
			AppLog.error(TAG, e.getMessage());
		}
	}
    
    /**
     * 获取openudid
     */
	public String getOpenUdid()
	{
		// Returns an empty string, not null, when the key is missing; org.json getString turns a
		// non-string value into its text.
		String openUdid = "";
		try {
			openUdid  = mJSONRequest.getString("openudid");
		} catch (JSONException e) {
			AppLog.error(TAG, e.getMessage());
			openUdid = "";
		}
        return openUdid;
	}
	
    /**
     * Json请求包转成string
     * @return Json请求包转成的String
     */
	@Override
	public String toString(){
	    // Gives the JSON object, not the XML that request() actually sends.
	    return mJSONRequest.toString();
	}
	
	/**
	 * Always renders the feedback template; to send the push template, call request(PUSH_XML).
	 */
	@Override
	public int request() {	
    	return request(FEEDBACK_XML);
    }
	
	public int request(int type){
		try{

			String  strRequest = "";
			// Any type other than the two constants leaves the body as an empty string, and that
			// empty body is still sent.
			if (type==FEEDBACK_XML)
				strRequest =  jsonToXml(mJSONRequest);
			else if (type==PUSH_XML)
				strRequest =  pushJsonToXml(mJSONRequest);
			// Logs the plain XML before any encryption.
			Log.i("testerpush", "poll message " + strRequest);

			byte[] byteRequest = null;
			// AES comes before Base64; the XML text is turned into bytes with the platform default
			// charset.
			if (mIsEncodeToAES)
				byteRequest = CryptoUtil.encryptAes(strRequest.getBytes());
			else
				byteRequest = strRequest.getBytes();

			if (mIsEncodeToBase64)
				byteRequest = CryptoUtil.encodeBase64(byteRequest);
			
			setEntity(new ByteArrayEntity(byteRequest));
			// Registered before sending; the observer onFinish removes it.
			super.addINetworkManagerEventHandler(this);
			int nToken = super.request();
			return nToken;
		}catch(Exception ex){
			AppLog.error(getClass().getSimpleName(), ex.getMessage());
			ex.printStackTrace();
			// -1 is returned for any exception, including one from GenericRequest.request().
			return -1;
		}    
	}

    private String jsonToXml(JSONObject json){
     	String xmlRequest = "<root>";
     	// The JSON key email becomes the element mail, and device_info below becomes devicename.
     	String content = escapeXml(JsonUtil.getString(json, "email"));
     	xmlRequest += "<mail>" + content + "</mail>";   
     	content = escapeXml(JsonUtil.getString(json, "content"));
     	xmlRequest += "<content>" + content + "</content>";    
     	content = escapeXml(JsonUtil.getString(json, "device_info"));
     	xmlRequest += "<devicename>" + content + "</devicename>"; 
     	xmlRequest += "<platform>" + "android" + "</platform>"; 
    	content = escapeXml(JsonUtil.getString(json, "version"));
    	xmlRequest += "<version>" + content + "</version>"; 
     	xmlRequest += "<language>" + "en" + "</language>"; 
    	content = escapeXml(JsonUtil.getString(json, "country"));
    	xmlRequest += "<country>" + content + "</country>";
     	xmlRequest += "<cid>" + "706" + "</cid>";
     	// Time() without arguments uses the default time zone, so createtime is the device's local
     	// time at the moment the body is built.
     	Time time=new Time();
     	time.setToNow();
     	String dateStrLong = time.format("%Y-%m-%d %H:%M:%S");
     	xmlRequest += "<createtime>" + dateStrLong + "</createtime>";
     	xmlRequest += "</root>";  
     	return  xmlRequest;
    }

	/**
	 * Builds the push document from appname, openudid, country and account_type, each escaped.
	 * Only openudid has a setter in this class; the other three reach the XML only if a subclass
	 * puts them into the protected mJSONRequest.
	 */
	private String pushJsonToXml(JSONObject json){
		String xmlRequest = "<root>";
		String content = escapeXml(JsonUtil.getString(json, "appname"));
		xmlRequest += "<appname>" + content + "</appname>";
		content = escapeXml(JsonUtil.getString(json, "openudid"));
		xmlRequest += "<openudid>" + content + "</openudid>";
		content = escapeXml(JsonUtil.getString(json, "country"));
		xmlRequest += "<country>" + content + "</country>";
		content = escapeXml(JsonUtil.getString(json, "account_type"));
		xmlRequest += "<account_type>" + content + "</account_type>";
		xmlRequest += "</root>";
		return  xmlRequest;
	}

	/**
	 * 转义XML特殊字符, null原样返回
	 */
	private static String escapeXml(String value){
		// The callers concatenate the result, and Java writes a null there as the four characters
		// null.
		if (value == null)
			return null;
		// The capacity is only a hint, and escaped output grows past it. For example "a&b" (3
		// chars) becomes "a&amp;b" (7).
		StringBuilder builder = new StringBuilder(value.length());
		// Each character is replaced on its own, so an existing entity is escaped again: "&amp;"
		// becomes "&amp;amp;". Only the five predefined XML entities are handled, and every other
		// character passes through unchanged.
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '&': builder.append("&amp;"); break;
			case '<': builder.append("&lt;"); break;
			case '>': builder.append("&gt;"); break;
			case '"': builder.append("&quot;"); break;
			case '\'': builder.append("&apos;"); break;
			default: builder.append(ch);
			}
		}
		return builder.toString();
	}
	
    /**
     * 请求结束回调
     */
	public void onFinish(){
	}
	
	/**
	 * Listeners can read the response through getmResponse() only during this call.
	 */
	@Override
	public void onStart(NetworkRequestBase<?>request, RequestState response) {
		setmResponse(response);
		fireEvent().onStart(this);
		setmResponse(null);
	}
	
	/**
	 * Notifies listeners, stops observing, runs the onFinish() hook, then clears the response.
	 */
	@Override
	public void onFinish(NetworkRequestBase<?>request, RequestState response) {
		setmResponse(response);
		fireEvent().onFinish(this);
		super.removeINetworkManagerEventHandler(this);	
		onFinish();
		setmResponse(null);
	}
	
	/**
	 * There is no parse step here, so a reply is never turned into a failure; a null response or
	 * body is dropped without any callback.
	 */
	@Override
	public void onSuccess(NetworkRequestBase<?> request, RequestState response) {
		String json;
		if(response == null || response.data == null)
			return;
		setmResponse(response);
		// Decoded with the platform default charset.
		json = new String(response.data);
		onSuccess(json);

		setmResponse(null);
	}
	
	/**
	 * The info is the body text, or "response == null" when there is no body; response.error is
	 * passed through as the throwable.
	 */
	@Override
	public void onFailure(NetworkRequestBase<?> request, RequestState response) {		
		if(response == null)
			onFailure("response == null", null);
		else{
			setmResponse(response);
			if(response.data != null){
				String strRet = new String(response.data); 
				Log.i("json",strRet);
				onFailure(strRet, response.error);
				AppLog.debug(TAG, "token=[" + response.requestNo + "] OnSuccess: " + strRet);
			}else{
				onFailure("response == null", response.error);
			}
			setmResponse(null);
		}
	}    
	
	public boolean ismIsEncodeToBase64() {
		return mIsEncodeToBase64;
	}

	public void setmIsEncodeToBase64(boolean mIsEncodeToBase64) {
		this.mIsEncodeToBase64 = mIsEncodeToBase64;
	}

	public boolean ismIsEncodeToAES() {
		return mIsEncodeToAES;
	}

	public void setmIsEncodeToAES(boolean mIsEncodeToAES) {
		this.mIsEncodeToAES = mIsEncodeToAES;
	}
    
	/**
	 * Every listener callback in this class goes through this proxy.
	 */
	public IConcreteEvent fireEvent() {
		return mEventProducer.getEventProxy();
	}
	
	public void addEventHandler(IConcreteEvent handler) {
		mEventProducer.addEventHandler(handler);
	}

	public void removeEventHandler(IConcreteEvent handler) {
		mEventProducer.removeEventHandler(handler);
	}
    
    public void removeAllEventHandler() {
		mEventProducer.removeAllEventHandler();
	}  
    /**
     * 发送成功回调
     * @param json 应答包
     */
    public abstract void onSuccess(String json);
    /**
     * 发送失败回调
     * @param info 错误信息
     * @param e 错误对象
     */
    public abstract void onFailure(String info, Throwable e);
    
    /**
     * 获取网络返回相关信息
     * @return 网络返回相关信息
     */
	public RequestState getmResponse() {
		// Null outside the observer callbacks.
		return mResponse;
	}
	
    /**
     * 设置网路代理返回信息
     * @param response 网络返回相关信息
     */
	public void setmResponse(RequestState response) {
		mResponse = response;
	}
	
	/**
	 * Untyped overloads; Java picks the typed ones when the argument is statically an
	 * IConcreteEvent.
	 */
	public void addEventHandler(Object handler){
		mEventProducer.addEventHandler(handler);
	}

	public void removeEventHandler(Object handler){
		mEventProducer.removeEventHandler(handler);
	}

}
