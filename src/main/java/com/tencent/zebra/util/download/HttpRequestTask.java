/*
 * Sends one HTTP request and reports the outcome to a ResponseListener when run() is called. The
 * constructor used fixes the request type: a raw byte-array POST, a URL-encoded form POST, or a
 * GET when the form list is null. It fixes the result type as well: raw requests get the body as a
 * byte array, and the others get it as text. The request ends with one of four outcomes: a success
 * callback, a failure callback with the HTTP status, no callback when the listener is null, or an
 * uncaught runtime exception. The finally block closes the streams and shuts down the client.
 */
package com.tencent.zebra.util.download;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.tencent.zebra.util.error.HttpStatusException;
import com.tencent.zebra.util.log.FileLogger;

public class HttpRequestTask extends BaseDownloadTask {
    private static final String TAG = HttpRequestTask.class.getSimpleName();
    /**
     * 100 * 1000 = 100,000 ms (100 seconds), used for both the connect timeout and the socket read
     * timeout.
     */
    private static final int HTTP_CLIENT_TIME_OUT_MILLL_SEC = 100 * 1000;

    private String url;
    private List<NameValuePair> postParams;
    private byte[] data;
    private ResponseListener callback;
    /**
     * Switches the request and the response together: true means a raw-body POST with a byte[]
     * result, false means a form POST or GET with a String result.
     */
    private boolean isRawBytes;

    /**
     * Form constructor; passing a null list makes run() send a GET instead of a POST.
     */
    public HttpRequestTask(String url, List<NameValuePair> post,
            ResponseListener callback) {
        this.url = url;
        this.postParams = post;
        this.callback = callback;
        this.isRawBytes = false;
    }

    /**
     * Raw-bytes constructor; the request array must not be null, because run() reads data.length
     * for its debug log before sending.
     */
    public HttpRequestTask(String url, ResponseListener callback, byte[] request) {
        this.url = url;
        this.data = request;
        this.callback = callback;
        this.isRawBytes = true;
    }

    @Override
    public void run() {
        HttpClient client = null;
        InputStream content = null;
        ByteArrayOutputStream bos = null;
        byte[] result = null;
        // Stays -1 when the failure happens before a response arrives, so listeners get -1 for
        // connection errors and timeouts.
        int statusCode = -1;
        InputStreamReader is = null;
        BufferedReader buffer = null;
        try {
            client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params,
                    HTTP_CLIENT_TIME_OUT_MILLL_SEC);
            HttpConnectionParams.setSoTimeout(params,
                    HTTP_CLIENT_TIME_OUT_MILLL_SEC);
            HttpConnectionParams.setSocketBufferSize(params, 2048);

            HttpUriRequest request = null;
            if (isRawBytes) {
                FileLogger.debug(TAG, "run with req is bytes, reqData length = "
                        + data.length + ", url = " + url);
                HttpPost post = new HttpPost(url);
                ByteArrayEntity be = new ByteArrayEntity(data);
                post.setEntity(be);
                request = post;
            } else if (postParams != null) {
                Log.d(TAG, "run with req is normal with post req, url = " + url);
                HttpPost post = new HttpPost(url);
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                        postParams, "UTF-8");
                post.setEntity(entity);
                request = post;
            } else {
                HttpUriRequest get = new HttpGet(url);
                request = get;
            }
            // Every request, of any type, carries the device model in the "dm" header.
            request.setHeader("dm", android.os.Build.MODEL);
            HttpResponse response = client.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // A missing body or any status other than 200 is reported as an HttpStatusException
            // with the real code; for example, a 404 gives onGetResponseFailed(e, 404). The return
            // still runs the finally block, which shuts down the client.
            if (entity == null || statusCode != HttpStatus.SC_OK) {
                if (callback != null) {
                    Exception e = new HttpStatusException(
                            "http status got exception");
                    callback.onGetResponseFailed(e, statusCode);
                }
                return;
            }
            StringBuilder sb = null;
            if (isRawBytes) {
                // read stream
                content = entity.getContent();
                int read = 0;
                byte[] bytes = new byte[1024];
                bos = new ByteArrayOutputStream();
                // Copies the body in chunks of up to 1024 bytes until read() returns -1 at end of
                // stream.
                while ((read = content.read(bytes)) != -1) {
                    bos.write(bytes, 0, read);
                }
                bos.flush();
                result = bos.toByteArray();
                if (callback != null) {
                    callback.onGetResponseSucceed(result, statusCode);
                }
            } else {
                // read buffer
                sb = new StringBuilder();
                is = new InputStreamReader(entity.getContent(), charset);
                buffer = new BufferedReader(is, 8192);
                String line = null;
                // readLine() strips line terminators, so each line gets "\n" appended back; "\r\n"
                // becomes "\n", and the text always ends with a newline even if the body did not.
                while ((line = buffer.readLine()) != null) {
                    sb.append(line + "\n");
                }
                String json = sb.toString();
                if (callback != null) {
                    callback.onGetResponseSucceed(json, statusCode);
                }
            }
        } catch (UnsupportedEncodingException e) {
            if (callback != null) {
                callback.onGetResponseFailed(e, statusCode);
            }
        } catch (ClientProtocolException e) {
            if (callback != null) {
                callback.onGetResponseFailed(e, statusCode);
            }
        } catch (SocketTimeoutException e) {
            if (callback != null) {
                callback.onGetResponseFailed(e, statusCode);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onGetResponseFailed(e, statusCode);
            }
        } catch (NumberFormatException e) {
            if (callback != null) {
                callback.onGetResponseFailed(e, statusCode);
            }
        } finally {
            // Closes the reader layers before the underlying streams, then shuts down the
            // connection manager. If one close throws, the later closes and the shutdown in this
            // block are skipped, and onCloseReaderFailed is called.
            try {
                if (buffer != null) {
                    buffer.close();
                }
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (content != null) {
                    content.close();
                }
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            } catch (IOException e) {
                if (callback != null) {
                    callback.onCloseReaderFailed(e);
                }
            }
        }
    }
}
