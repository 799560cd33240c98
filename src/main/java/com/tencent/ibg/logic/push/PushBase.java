/*
 * Sends a push poll over the shared network layer and turns the reply into events for typed
 * listeners. request() builds a byte body, optionally encrypts it with AES and then Base64-encodes
 * it. It registers this object as its own RequestObserver and starts the request. The network
 * layer then calls onStart, onSuccess or onFailure, and onFinish; each one publishes the current
 * RequestState through mResponse only while it runs. Subclasses supply onSuccess(JSONObject) and
 * onFailure(String, Throwable), and listeners added through addEventHandler receive onPushStart
 * and onPushFinish.
 */
package com.tencent.ibg.logic.push;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.ibg.library.event.EventRegistry;
import com.tencent.ibg.library.event.impl.EventProducer;
import com.tencent.ibg.library.network.GenericRequest;
import com.tencent.ibg.library.network.NetworkRequestBase;
import com.tencent.ibg.library.network.RequestObserver;
import com.tencent.ibg.library.network.RequestState;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.ibg.utils.utils.CryptoUtil;
import com.tencent.ibg.utils.utils.GenericUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushBase<IConcreteEvent extends PushEventListener>
        extends GenericRequest implements EventRegistry<IConcreteEvent>, RequestObserver {
    /**
     * Both flags are off by default. request() applies AES before Base64, so with both on, the
     * body is the Base64 of the encrypted bytes.
     */
    private boolean mIsEncodeToBase64 = false;
    private boolean mIsEncodeToAES = false;
    /**
     * Holds the RequestState only during a callback; getmResponse returns null outside one.
     */
    private RequestState mResponse = null;

    private EventProducer<IConcreteEvent> mEventProducer;

    private static final String TAG = "pushBase";
    public final static String APPNAME = "appname";
    public final static String OPENUDID = "openudid";
    public final static String COUNTRY = "country";
    public final static String ACCOUNT_TYPE = "account_type";
    /**
     * Shared across all instances and threads, and set once by getUDID when the device reports an
     * id.
     */
    public static String udid = null;

    public final static String PUSH_URL = "http://203.0.113.48/fcgi-bin/getpush";
    protected Map<String, String> requestParams;

    private Context context;

    public PushBase(Context context) {
        this(context, null);
    }

    public PushBase(Context context, Map<String, String> params) {
        super(PUSH_URL);
        this.context = context;
        mEventProducer = new EventProducer<IConcreteEvent>(GenericUtils.getSuperclassTypeArgument(getClass()));
        // set request type
        setRequestType(1);
        // A caller-supplied map is kept by reference, not copied, so later changes by the caller
        // show up here.
        if (params != null) {
            requestParams = params;
        } else {
            requestParams = new HashMap<String, String>();
        }
    }

    /**
     * Fills requestParams with fixed values and the device id, creating the map if it was set to
     * null. Existing entries under these keys are replaced.
     */
    public void inParams() {

        if (requestParams == null) {
            requestParams = new HashMap<String, String>();
        }
        requestParams.put(APPNAME, "mojime");
        requestParams.put(OPENUDID, getUDID());
        Log.i("sampledevpush", getUDID());

        requestParams.put(COUNTRY, "EN");
        requestParams.put(ACCOUNT_TYPE, "None");

    }

    // Caches the device id once; falls back to "000" when none is available
    public String getUDID() {
        String retString = null;
        if (udid != null) {
            retString = udid;
        } else {
            // Checked twice, the second time under the class lock, so only one thread queries
            // TelephonyManager while udid is unset. When the device returns no id, nothing is
            // cached and the next call queries again.
            if (udid == null) {
                synchronized (PushBase.class) {
                    if (udid == null) {
                        TelephonyManager tm = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        String deviceId = tm.getDeviceId();
                        if (deviceId != null) {
                            udid = deviceId;
                            return udid;
                        }
                    }
                }
            }
            retString = "000";
        }
        return retString;
    }

    public abstract void onSuccess(JSONObject o);

    public abstract void onFailure(String info, Throwable e);

    @Override
    public int request() {

        int ret = -1;
        try {
            String iParamString = APPNAME + "=mojime\n" + OPENUDID;
            iParamString = iParamString + "=" + getUDID()
                    + COUNTRY + "=EN"
                    + ACCOUNT_TYPE + "None";
            byte[] iParam = iParamString.getBytes();

            // AES runs first on the plain bytes; Base64, if on, then encodes whatever the previous
            // step produced.
            if (mIsEncodeToAES) {
                iParam = CryptoUtil
                        .encryptAes(iParam);
            }

            if (mIsEncodeToBase64) {
                iParam = CryptoUtil
                        .encodeBase64(iParam);
            }

            setEntity(new ByteArrayEntity(iParam));

            // Registers this object for the callbacks before the request starts; onFinish removes
            // it again.
            super.addINetworkManagerEventHandler(this);
            Log.i("sampledev push", "before request2");
            ret = super.request();
            AppLog.debug(TAG, "token=[" + ret + "] Request=" + iParamString);
        } catch (Exception e) {
            AppLog.error(getClass().getSimpleName(), e.getMessage());
            e.printStackTrace();
            // Any exception while building or sending returns -1, the same value ret starts with.
            return -1;
        }

        return ret;
    }

    /**
     * Empty hook run at the end of onFinish(request, response), after the handler is removed;
     * subclasses can override it.
     */
    public void onFinish() {
        
    }

    public void onStart(NetworkRequestBase<?> request, RequestState response) {
    	Log.i("sampledev push", "解包开始");
        // mResponse is set around fireEvent so listeners can read it through getmResponse during
        // onPushStart, and is then cleared.
        setmResponse(response);
        fireEvent().onPushStart(this);
        setmResponse(null);
    }

    public void onFinish(NetworkRequestBase<?> request, RequestState response) {

        setmResponse(response);
        fireEvent().onPushFinish(this);
        // Removal happens after listeners are notified and before the onFinish() hook, so the hook
        // runs with this object no longer registered.
        super.removeINetworkManagerEventHandler(this);
        onFinish();
        setmResponse(null);
    }

    public void onSuccess(NetworkRequestBase<?> request, RequestState response) {
        // The do/while(false) lets break skip all work when there is no response body.
        do {
            if (response == null || response.data == null) {
                break;
            }

            setmResponse(response);

            try {
                byte[] temp = response.data;
                // The body is decoded with CryptoUtil.decode before parsing. A JSONException is
                // only logged, and onSuccess(JSONObject) is not called.
                temp = CryptoUtil.decode(temp);
                Log.i("sampledev push", "success" + new String(temp));
                JSONObject object = new JSONObject(new String(temp));
                AppLog.debug(TAG, "token=["
                        + response.requestNo + "] OnSuccess: "
                        + object.toString());
                onSuccess(object);
            } catch (JSONException e) {
                Log.i("sampledev push", "fail " + new String(response.data));
            }

            setmResponse(null);

        } while (false);
    }

    public void onFailure(NetworkRequestBase<?> request, RequestState response) {

        if (response != null) {
        	Log.i("sampledev push", "fail " + (response.data != null ? new String(response.data) : null));
            setmResponse(response);

            if (response.data != null) {
                String body = new String(response.data);

                AppLog.debug(TAG, "token=["
                        + response.requestNo + "] OnSuccess: " + body);

            }

            setmResponse(null);

        }
        // Always reaches the subclass, even with a null response; in that case both the info text
        // and the error are null.
        onFailure(response != null && response.data != null ? new String(response.data) : null,
                response != null ? response.error : null);
    }

    /**
     * Listener calls go through the EventProducer's proxy rather than to handlers directly.
     */
    public IConcreteEvent fireEvent() {
        return mEventProducer.getEventProxy();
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

    public void addEventHandler(IConcreteEvent handler) {
        mEventProducer.addEventHandler(handler);
    }

    public void removeEventHandler(IConcreteEvent handler) {
        mEventProducer.removeEventHandler(handler);
    }

    public void removeAllEventHandler() {
        mEventProducer.removeAllEventHandler();
    }

    public RequestState getmResponse() {
        return mResponse;
    }

    public void setmResponse(RequestState mResponse) {
        this.mResponse = mResponse;
    }

    /**
     * These untyped overloads pass any object to the same producer as the typed ones.
     */
    public void addEventHandler(Object listener) {
        mEventProducer.addEventHandler(listener);
    }

    public void removeEventHandler(Object listener) {
        mEventProducer.removeEventHandler(listener);
    }

}
