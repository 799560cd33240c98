/*
 * Base for HTTP requests that is at once the parameter set, through RequestParams, a header holder
 * and a RequestListener. It keeps the URL, a method index, headers in an HttpCore HeaderGroup, an
 * optional raw entity, and typed listeners in an EventProducer. request() hands the object to
 * NetworkClient.execute as both the request and the listener. The four RequestListener callbacks
 * forward to the event proxy of mListeners, which holds handlers added through request(listener)
 * or addINetworkManagerEventHandler. Subclasses such as DownloadRequest override request to add
 * their own response handler.
 */
package com.tencent.ibg.library.network;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.tencent.ibg.library.event.impl.EventProducer;
import com.tencent.ibg.library.exception.NetworkException;
import com.tencent.ibg.library.network.dispatch.NetworkClient;
import com.tencent.ibg.utils.utils.GenericUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;

public class NetworkRequestBase<T extends RequestListener> extends RequestParams
        implements RequestListener {
    public static final int REQUEST_TYPE_GET = 0;
    public static final int REQUEST_TYPE_POST = 1;
    public static final int REQUEST_TYPE_PUT = 2;

    /**
     * Indexed by the REQUEST_TYPE_* constants: 0 is GET, 1 is POST and 2 is PUT.
     */
    public final static String REQUEST_TYPE[] = new String[] {
            "GET", "POST", "PUT"
    };

    /**
     * Headers are kept here, apart from the parameter set; setHeader, addHeader and removeHeaders
     * act only on this group.
     */
    protected HeaderGroup mHeaderGroup = new HeaderGroup();

    /**
     * Every constructor calls initializeListener, so this is non-null once construction ends.
     */
    protected EventProducer<T> mListeners;
    protected RequestState mResponse;
    private Object mTag;

    protected String mRequestURL;

    protected int mRequestType = REQUEST_TYPE_GET;
    protected Context mRequestContext;

    /**
     * When set, this entity replaces the one built from the parameters in both getEntity and
     * toString.
     */
    protected HttpEntity mRawEntity;

    public NetworkRequestBase() {
        super();
        mRequestURL = null;
        mRequestContext = null;
        initializeListener();
    }

    public NetworkRequestBase(String requestURL) {
        super();
        this.mRequestURL = requestURL;
        mRequestContext = null;
        initializeListener();
    }

    public NetworkRequestBase(String requestURL, String key, String value) {
        super(key, value);

        this.mRequestURL = requestURL;
        mRequestContext = null;
        initializeListener();
    }

    public NetworkRequestBase(String requestURL, Map<String, String> params) {
        super(params);

        this.mRequestURL = requestURL;
        mRequestContext = null;
        initializeListener();
    }

    public NetworkRequestBase(String requestURL, Object... keyValues) {
        super(keyValues);

        this.mRequestURL = requestURL;
        mRequestContext = null;
        initializeListener();
    }

    /**
     * These overloads supply a fresh RequestState when none is given, and a null listener when
     * none is given.
     */
    public int request() throws NetworkException {
        return request(new RequestState(), null);
    }

    public int request(T listener) throws NetworkException {

        return request(new RequestState(), listener);
    }

    public int request(RequestState response) throws NetworkException {
        return request(response, null);
    }

    public int request(RequestState response, T listener) throws NetworkException {
        // Without a URL this returns -1 and makes no network call.
        if (mRequestURL == null) return -1;

        if (listener != null)
            mListeners.addEventHandler(listener);

        // The object serves both as the request and as the listener, and no custom response
        // handler is passed.
        return NetworkClient.execute(this, response, this, null);
    }

    public RequestState getResponse() {
        return mResponse;
    }

    /**
     * 建立事件机制
     */
    protected void initializeListener() {
        // GenericUtil is applied to the runtime class to get the Class<T> that EventProducer is
        // built with.
        Class<T> listenerClass = GenericUtil.getGenericClass(getClass());
        mListeners = new EventProducer<T>(listenerClass);
    }

    @Override
    public void put(String key, String value) {
        super.put(key, value);
    }

    @Override
    public void put(String key, File file) throws FileNotFoundException {
        super.put(key, file);
    }

    @Override
    public void put(String key, ArrayList<String> values) {
        super.put(key, values);
    }

    @Override
    public void put(String key, InputStream stream) {
        // A stream added this way gets a null name; the next overload also passes a null content
        // type.
        super.put(key, stream, null);
    }

    @Override
    public void put(String key, InputStream stream, String name) {
        super.put(key, stream, name, null);
    }

    @Override
    public void put(String key, InputStream stream, String name, String contentType) {
        super.put(key, stream, name, contentType);
    }

    @Override
    public void remove(String key) {
        super.remove(key);
    }

    @Override
    public String toString() {
        return mRawEntity != null ? mRawEntity.toString() : super.toString();
    }

    public RequestParams getRequestParams() {
        return (RequestParams)this;
    }

    public void setEntity(HttpEntity entity) {
        mRawEntity = entity;
    }

    @Override
    public HttpEntity getEntity() {
        // A raw entity from setEntity takes precedence over one built from the parameters.
        return mRawEntity != null ? mRawEntity : super.getEntity();
    }

    public void setRequestType(int type) {
        // Values outside 0 to 2 are ignored and the current type is kept; for example, 5 leaves
        // GET in place.
        if (type >= 0 && type < REQUEST_TYPE.length)
            mRequestType = type;
    }

    public void setRequestType(String str) {
        // Names match case-insensitively, so "post" sets 1. An unknown name leaves the type
        // unchanged, and a null string throws NullPointerException.
        for (int i = 0; i < REQUEST_TYPE.length; ++i) {
            if (str.equalsIgnoreCase(REQUEST_TYPE[i])) {
                mRequestType = i;
                break;
            }
        }
    }

    public int getRequestType() {
        return mRequestType;
    }

    public String getRequestTypeString() {
        // Both setters keep mRequestType within the array, so this lookup stays in bounds.
        return REQUEST_TYPE[mRequestType];
    }

    public void setRequestURL(String requestURL) {
        this.mRequestURL = requestURL;
    }

    public String getRequestURL() {
        return mRequestURL;
    }

    public void setRequestContext(Context ctx) {
        mRequestContext = ctx;
    }

    public Context getRequestContext() {
        return mRequestContext;
    }

    public void addINetworkManagerEventHandler(T listener) {
        if (listener != null)
            mListeners.addEventHandler(listener);
    }

    public void removeINetworkManagerEventHandler(T listener) {
        mListeners.removeEventHandler(listener);
    }

    public void removeAllINetworkManagerEventHandler() {
        mListeners.removeAllEventHandler();
    }

    // HttpMessage复制实现 begin
    public boolean containsHeader(final String name) {
        return this.mHeaderGroup.containsHeader(name);
    }

    public Header[] getHeaders(final String name) {
        return this.mHeaderGroup.getHeaders(name);
    }

    public Header getFirstHeader(final String name) {
        return this.mHeaderGroup.getFirstHeader(name);
    }

    public Header getLastHeader(final String name) {
        return this.mHeaderGroup.getLastHeader(name);
    }

    public Header[] getAllHeaders() {
        return this.mHeaderGroup.getAllHeaders();
    }

    public void addHeader(final Header header) {
        this.mHeaderGroup.addHeader(header);
    }

    public void addHeader(final String name, final String value) {
        if (name == null) {
            throw new IllegalArgumentException("Header name may not be null");
        }
        // This appends even when a header with the same name exists; setHeader replaces it
        // instead.
        this.mHeaderGroup.addHeader(new BasicHeader(name, value));
    }

    public void setHeader(final Header header) {
        this.mHeaderGroup.updateHeader(header);
    }

    public void setHeader(final String name, final String value) {
        if (name == null) {
            throw new IllegalArgumentException("Header name may not be null");
        }
        // updateHeader replaces the first header with the same name, compared case-insensitively,
        // or appends one if there is none. DownloadRequest relies on this to keep a single Range
        // header.
        this.mHeaderGroup.updateHeader(new BasicHeader(name, value));
    }

    public void setHeaders(final Header[] headers) {
        this.mHeaderGroup.setHeaders(headers);
    }

    public void removeHeader(final Header header) {
        this.mHeaderGroup.removeHeader(header);
    }

    public void removeHeaders(final String name) {
        if (name == null) {
            return;
        }
        // Removing through the iterator drops every header whose name matches, ignoring case,
        // without breaking the iteration.
        for (HeaderIterator i = this.mHeaderGroup.iterator(); i.hasNext();) {
            Header header = i.nextHeader();
            if (name.equalsIgnoreCase(header.getName())) {
                i.remove();
            }
        }
    }

    public HeaderIterator headerIterator() {
        return this.mHeaderGroup.iterator();
    }

    public HeaderIterator headerIterator(final String name) {
        return this.mHeaderGroup.iterator(name);
    }

    @Override
    public void onStart(NetworkRequestBase<?> request, RequestState response) {
        // These callbacks let the request be passed as its own listener; each one forwards to the
        // handlers registered in mListeners.
        mListeners.getEventProxy().onStart(request, response);
    }

    @Override
    public void onFinish(NetworkRequestBase<?> request, RequestState response) {
        mListeners.getEventProxy().onFinish(request, response);
    }

    @Override
    public void onSuccess(NetworkRequestBase<?> request, RequestState response) {
        mListeners.getEventProxy().onSuccess(request, response);
    }

    @Override
    public void onFailure(NetworkRequestBase<?> request, RequestState response) {
        mListeners.getEventProxy().onFailure(request, response);
    }

    public Object getmTag() {
        return mTag;
    }

    public void setmTag(Object mTag) {
        this.mTag = mTag;
    }

}
