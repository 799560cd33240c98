/*
 * Base for requests whose body is a JSON object. The constructor seeds the object with a protocol
 * id and the Android device type, subclasses add their own fields, and request() serializes it,
 * optionally AES-encrypts and then Base64-encodes the bytes, and hands them to GenericRequest.
 * Before sending, the object registers itself as the network observer and so receives onStart,
 * onSuccess or onFailure, and onFinish; onFinish unregisters it. Each of these callbacks stores
 * its RequestState in mResponse only while it runs. A successful body is parsed and passed to the
 * abstract onSuccess(JSONObject), while parse errors and network failures go to onFailure(String,
 * Throwable).
 */
package com.tencent.ibg.logic.protocol.json;

import com.tencent.ibg.library.event.EventRegistry;
import com.tencent.ibg.library.event.impl.EventProducer;
import com.tencent.ibg.library.network.GenericRequest;
import com.tencent.ibg.library.network.NetworkRequestBase;
import com.tencent.ibg.library.network.RequestObserver;
import com.tencent.ibg.library.network.RequestState;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.ibg.utils.utils.GenericUtils;
import com.tencent.ibg.utils.utils.CryptoUtil;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json协议基类
 *
 */
public abstract class ProtocolJsonBase<IConcreteEvent extends JsonProtocolListener> extends
	GenericRequest  implements EventRegistry<IConcreteEvent>, RequestObserver {
    
    /**Json请求包中保存协议号的key*/
    public static final String JSONKEY_PROTOCOL_ID = "protocol_id";
    /**Json请求包中保存协议错误码的key*/
    public static final String JSONKEY_ERROR_CODE = "errorcode";
    
    /**服务器地址*/
    public final static String BASE_URL = "http://feedback.camera.example/";
    /** 文件下载地址 */
    public final static String DOWNLOAD_URL = "http://203.0.113.10/";
    
    /**
     * Device type codes; the constructors only ever write DEVICE_ID_ANDROID.
     */
    public static final int DEVICE_ID_DEFAULT = 0;
    public static final int DEVICE_ID_ANDROID = 1;
    public static final int DEVICE_ID_IPHONE = 2;
    
    /**Json请求包中保存机器设备類型的key*/
    public static final String JSONKEY_DEVICE_ID = "device_id";
    private static final String TAG = "ProtocolJsonBase";
    
    /**
     * Client result codes: 0 for success and negative values for errors; nothing in this class
     * reads them.
     */
    public static final int CLI_OK = 0;
    public static final int CLI_UNKNOW_ERR = -1;                     //系统未知错误
    public static final int CLI_NOT_LOGIN_ERR = -2;                  //没有登录
    public static final int CLI_NOCOUNT_ERR = -3;                    //积分不足
    public static final int CLI_SENDCOINS_ERR = -4;                  //金币不足
    public static final int CLI_INVALID_PARAMETER_ERR = -5;          //参数错误
    public static final int CLI_ITEM_NOT_EXIST = -6;                 //物品不存在
    public static final int CLI_ITEM_ALREADY_EXIST = -7;             //物品已经存在
    
	/**
	 * request() reads these when it builds the body, so set them before calling it; with both off
	 * the body is the plain JSON text.
	 */
	private boolean mIsEncodeToBase64 = false;
	private boolean mIsEncodeToAES = false;
    
    /**
     * Response of the observer callback that is currently running; it is set on entry to each
     * callback and reset to null on exit.
     */
    private RequestState mResponse = null;
  
    /**Json请求包*/
    protected JSONObject mJSONRequest = null;
    /**
     * Every listener callback in this class is made through the producer's event proxy returned by
     * fireEvent().
     */
    private EventProducer<IConcreteEvent> mEventProducer;

    /**
	 * 构造函数
	 * @param
	 * protocolID: 协议ID
	 */
    public ProtocolJsonBase(int protocolID) {
    	// Uses the shared BASE_URL; a subclass that needs another endpoint calls the two-argument
    	// constructor.
    	this(BASE_URL, protocolID);
    }
    
    public ProtocolJsonBase(String url, int protocolID){
    	super(url);
    	mJSONRequest = new JSONObject();
    	// Built from this.getClass(), the runtime subclass, not from ProtocolJsonBase itself.
    	mEventProducer = new EventProducer<IConcreteEvent>(GenericUtils.getSuperclassTypeArgument(this.getClass()));
    	setRequestType(1);
        // Both keys are in the body from construction on; a JSONException is only logged.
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
        // Overwrites the id written by the constructor; call it before request(), because the body
        // is serialized at that point.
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
    	// Returns 0 when the key is missing or cannot be read as an integer, so a stored id of 0
    	// looks the same as a failure.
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
     * Json请求包转成string
     * @return Json请求包转成的String
     */
	@Override
	public String toString(){
	    // Gives the plain JSON, never the encrypted or Base64 form that request() sends.
	    return mJSONRequest.toString();
	}

	/**
	 * Builds the body from the current JSON, registers this object as observer and starts the
	 * request; returns the token from GenericRequest.request(), or -1 if any step throws.
	 */
	@Override
	public int request() {
		byte[] byteRequest = null;
		try{
			String  strRequest = mJSONRequest.toString();			
			// AES runs before Base64, so with both flags on, the body is Base64 text of the
			// ciphertext. getBytes() uses the platform default charset.
			if(mIsEncodeToAES)
				byteRequest = CryptoUtil.encryptAes(strRequest.getBytes());
			else
				byteRequest = strRequest.getBytes();
			if(mIsEncodeToBase64)
				byteRequest = CryptoUtil.encodeBase64(byteRequest);
			
			setEntity(new ByteArrayEntity(byteRequest));		
			// Registered before the request starts; the observer onFinish removes it again.
			super.addINetworkManagerEventHandler(this);
			
			int nToken = super.request();
			// Logs the unencrypted JSON even when the body sent is encrypted.
			AppLog.debug(TAG, "token=[" + nToken + "] Request="+strRequest);
			return nToken;
		}catch(Exception ex){
			AppLog.error(getClass().getSimpleName(), ex.getMessage());
			ex.printStackTrace();
			// -1 is returned for any exception, including one thrown inside
			// GenericRequest.request().
			return -1;
		}    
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
	 * Listeners are notified first, then this object stops observing, then the subclass hook
	 * onFinish() runs; mResponse stays set for both steps and is cleared last.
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
	 * A null response or body is dropped without calling either subclass callback.
	 */
	@Override
	public void onSuccess(NetworkRequestBase<?> request, RequestState response) {
		JSONObject json;
		if(response == null || response.data == null)
			return;
		setmResponse(response);
		try {
			// The body is decoded with the platform default charset. A body that is not a JSON
			// object goes to onFailure with the parse exception instead of onSuccess.
			json = new JSONObject(new String(response.data));
			AppLog.debug(TAG, "token=[" + response.requestNo + "] OnSuccess: " + json.toString());
			onSuccess(json);
		} catch (JSONException e) {
			onFailure("decode json object failed!", e);
		}
		setmResponse(null);
	}
	
	/**
	 * The info passed on is the raw response body, or the fixed text "response == null" when there
	 * is no response or no body; response.error is forwarded as the throwable.
	 */
	@Override
	public void onFailure(NetworkRequestBase<?> request, RequestState response) {		
		if(response == null)
			onFailure("response == null", null);
		else{
			setmResponse(response);
			if(response.data != null){
				String strRet = new String(response.data); 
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
	 * Subclasses also use this to fire their own events, such as onResult.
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
     * @param json Json应包
     */
    public abstract void onSuccess(JSONObject json);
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
	 * Untyped overloads that forward any object to the producer; when the argument is statically
	 * an IConcreteEvent, Java picks the typed versions above.
	 */
	public void addEventHandler(Object handler){
		mEventProducer.addEventHandler(handler);
	}

	public void removeEventHandler(Object handler){
		mEventProducer.removeEventHandler(handler);
	}

}
