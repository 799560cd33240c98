/*
 * Downloads a URL into a file on disk, resuming from a partial temp file when one exists.
 * request() sets or drops the Range header and hands the request to NetworkClient together with
 * the inner DownloadHandler. The handler streams the body into the temp file, posts progress,
 * success and failure messages to itself, and handleMessage turns them into listener calls. On
 * success the temp file is renamed to the final name and message 101 is posted to mSender; on
 * failure the temp file is deleted and 102 is posted. mSender must be assigned before a response
 * is handled.
 */
package com.tencent.ibg.library.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.OpenResponseHandler;
import com.tencent.ibg.library.exception.NetworkException;
import com.tencent.ibg.library.network.dispatch.NetworkClient;
import com.tencent.ibg.utils.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public class DownloadRequest extends NetworkRequestBase<NetworkProgressListener> {
    /**
     * Message code for progress: sendProgressMessage posts it, and handleMessage turns it into
     * updateProgress calls on the listeners.
     */
    protected final static int UPDATE_MESSAGE = 4;
    private static final String TAG = "DEDownload_" + DownloadRequest.class.getSimpleName();
    public static final int TIME_OUT = 30 * 1000;

    private static final String TEMP_SUFFIX = ".download";

    /**
     * Written by cancel() and read on each pass of the read loop, hence volatile; request() clears
     * it again.
     */
    private volatile boolean mInterrupt = false;

    private String mDownloadFilePath;
    private String mDownloadFileName;

    private File mDownloadFile;
    private File mDownloadTempFile;
    /**
     * Offset at which the current attempt began, set once before the read loop rather than updated
     * per chunk. Together with mTotalProgress it is reported by handleFailure.
     */
    private long mCurrentProgress;
    private long mTotalProgress;

    private DownloadHandler mDownloadHandler = new DownloadHandler();
    
    /**
     * Receives what 101 on success and 102 on failure, each with the URL as obj. It must be
     * non-null by then, and completeDownload sets it back to null.
     */
    public Handler mSender;

    public DownloadRequest(String requestURL, String downloadFilePath) {
        // The file name is taken from the URL by NetworkUtil.
        this(requestURL, downloadFilePath, NetworkUtil.getFileNameFromUrl(requestURL));
    }

    public DownloadRequest(String requestURL, String downloadFilePath, String downloadFileName) {
        super(requestURL);

        mDownloadFilePath = downloadFilePath;
        mDownloadFileName = downloadFileName;

        // Both File objects are built once, here, so the temp file sits next to the final file and
        // a finished download is moved into place by rename. The setters below change only the
        // stored strings, not these files.
        mDownloadFile = new File(mDownloadFilePath, mDownloadFileName);
        mDownloadTempFile = new File(mDownloadFilePath, mDownloadFileName + TEMP_SUFFIX);
    }

    @Override
    public void setRequestURL(String requestURL) {
        this.mRequestURL = requestURL;
    }

    @Override
    public String getRequestURL() {
        return mRequestURL;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.mDownloadFilePath = downloadFilePath;
    }

    public String getDownloadFilePath() {
        return mDownloadFilePath;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.mDownloadFileName = downloadFileName;
    }

    public String getDownloadFileName() {
        return mDownloadFileName;
    }

    public void cancel() {
        mInterrupt = true;
    }

    @Override
    public int getRequestType() {
        return NetworkRequestBase.REQUEST_TYPE_GET;
    }

    @Override
    public int request(RequestState state, NetworkProgressListener listener) throws NetworkException {
        // Without a URL this returns -1 and makes no network call.
        if (mRequestURL == null) return -1;

        if (listener != null)
            mListeners.addEventHandler(listener);

        // Resume from an existing partial download.
        if (mDownloadTempFile.exists()) {
            // With 1000 bytes already in the temp file this sends "bytes=1000-", asking for byte
            // 1000 to the end.
            setHeader("Range", "bytes=" + mDownloadTempFile.length() + "-");
        } else {
            // Without a partial file, a Range left from an earlier request is dropped, so the
            // whole body is fetched.
            removeHeaders("Range");
        }

        // The handler writes result and error into this same state object, so the caller's
        // RequestState carries the outcome.
        mDownloadHandler.setResponse(state);

        // Cleared so that a request issued after cancel() is not stopped at once.
        mInterrupt = false;

        // The request is passed both as the request and as the listener, with the download handler
        // doing the body handling.
        return NetworkClient.execute(this, state, this, mDownloadHandler);
    }

    public class DownloadHandler extends OpenResponseHandler {
        private RequestState response;

        public RequestState getResponse() {
            return response;
        }

        public void setResponse(RequestState response) {
            this.response = response;
        }

        @Override
        public void onStart() {
            Log.d(TAG, "onStart:");
            // Listeners receive null here instead of the RequestState.
            mListeners.getEventProxy().onStart(DownloadRequest.this, null);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "onFinish:");
            mListeners.getEventProxy().onFinish(DownloadRequest.this, null);
        }

        public void completeDownload(byte[] responseBody) {
            // The finished temp file is renamed onto the final name, and the RequestState result
            // becomes that final File.
            mDownloadTempFile.renameTo(mDownloadFile);
            response.result = mDownloadFile;

            mListeners.getEventProxy().onSuccess(DownloadRequest.this, response);

            // Posts what 101 with the URL to mSender, then drops the reference.
            Message msg = mSender.obtainMessage();
            msg.what = 101;
            msg.obj = DownloadRequest.this.getRequestURL();
            msg.sendToTarget();
            
            mSender = null;
        }

        public void handleSuccess(int statusCode, byte[] responseBody) {
            Log.d(TAG, "onSuccess:" + "code=" + statusCode);
            completeDownload(responseBody);
        }

        public void handleFailure(Throwable error, byte[] responseBody) {
            if (response != null) {
                response.error = error;
                // Resuming from 1000 bytes with a 500-byte range left and then failing gives
                // result {1000, 500}: the starting offset and the entity length, not the bytes
                // actually reached.
                Long[] l = new Long[2];
                l[0] = mCurrentProgress;
                l[1] = mTotalProgress;                
                response.result = l;
            }
            Log.d(TAG, "onFailure:" + error.toString());

            // Deleting the partial file means the next request starts from byte zero without a
            // Range header.
            if (mDownloadTempFile.exists())
                mDownloadTempFile.delete();

            mListeners.getEventProxy().onFailure(DownloadRequest.this, response);

            Message msg = mSender.obtainMessage();
            msg.what = 102;
            msg.obj = DownloadRequest.this.getRequestURL();
            msg.sendToTarget();
        }

        /*
         * Notifies sends a complete response after the
         * download has been finished (cancelled)
         */
        protected void sendSuccessMessage(int statusCode, byte[] responseBody) {
            // The status goes at index 0 and the body at index 1, the layout handleMessage
            // unpacks.
            sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] {
                    statusCode, responseBody
            }));
        }

        /*
         * Notifies sends a failure response after a
         * failed download
         */
        @Override
        protected void sendFailureMessage(Throwable e, byte[] responseBody) {
            sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] {
                    e, responseBody
            }));
        }

        /*
         * Called from the background thread, sends
         * current download progress
         */
        protected void sendProgressMessage(long currentBytes, long totalBytes) {
            // Both values are boxed as Long, which handleMessage casts back before calling
            // notifyProgress.
            sendMessage(obtainMessage(UPDATE_MESSAGE,
                    new Object[] {
                            currentBytes, totalBytes
                    }));
        }

        protected void processSuccess(int s, byte[] b) {
            handleSuccess(s, b);
        }

        protected void processFailure(Throwable t, byte[] b) {
            handleFailure(t, b);
        }

        protected void notifyProgress(long currentBytes, long totalBytes) {
            mListeners.getEventProxy().updateProgress(DownloadRequest.this, response, currentBytes, totalBytes);
        }

        @Override
        protected void handleMessage(Message message) {
            // This local array shadows the handler's response field, so the RequestState cannot be
            // reached by that name inside this method.
            Object[] response;
            switch (message.what) {
                case SUCCESS_MESSAGE:
                    Log.d(TAG,"handleMessage:" + message.toString());
                    response = (Object[])message.obj;
                    // A String body is converted to bytes with the platform default charset; a
                    // null body is not a String and takes the byte[] branch.
                    if (response[1] instanceof String) {
                        processSuccess(((Integer)response[0]).intValue(), ((String)response[1]).getBytes());
                    } else {
                        processSuccess(((Integer)response[0]).intValue(), (byte[])response[1]);
                    }
                    break;
                case FAILURE_MESSAGE:
                    Log.d(TAG,"handleMessage:" + message.toString());
                    response = (Object[])message.obj;
                    if (response[1] instanceof String) {
                        processFailure((Throwable)response[0], ((String)response[1]).getBytes());
                    } else {
                        processFailure((Throwable)response[0], (byte[])response[1]);
                    }
                    break;
                case UPDATE_MESSAGE:
                    response = (Object[])message.obj;
                    notifyProgress(((Long)response[0]).longValue(), ((Long)response[1]).longValue());
                    break;
                default:
                    // Any other code is left to the base handler.
                    super.handleMessage(message);
             }
        }

        @Override
        public void sendResponseMessage(HttpResponse response) {
            StatusLine status = response.getStatusLine();
            // rs records that an IOException was already reported, so no success message follows
            // it.
            boolean rs = false;
            // A 200 answer carries the whole body, so any partial file cannot be resumed.
            if (status.getStatusCode() == 200 && mDownloadTempFile.exists())
                mDownloadTempFile.delete();
            try {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    downloadEntity(entity);
                }
            } catch (IOException e) {
                sendFailureMessage(e, (String)null);
                rs = true;
            }
            // Any status of 300 or more is sent as a failure, even after the body was saved. Below
            // 300, and with no I/O error, success is sent with a null body, since the data is
            // already in the temp file.
            if (status.getStatusCode() >= 300) {
                sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), (byte[])null);
            } else if (!rs){
                sendSuccessMessage(status.getStatusCode(), (byte[])null);
            }
        }

        public long downloadEntity(final HttpEntity entity) throws IOException {
            if (entity == null) {
                throw new IllegalArgumentException("HTTP entity may not be null");
            }
            // The network is checked before reading and after every chunk; losing it raises an
            // IOException, which sendResponseMessage turns into a failure message.
            if (!NetworkClient.isNetworkConnected())
                throw new IOException("Network is unavailable!");
            InputStream instream = entity.getContent();
            long contentLength = entity.getContentLength();
            
            byte[] tmp = new byte[8192];
            
            // A missing parent folder is created so that RandomAccessFile can open the temp file.
            if (!mDownloadTempFile.getParentFile().exists())
                mDownloadTempFile.getParentFile().mkdirs();
            
            RandomAccessFile oSavedFile = new RandomAccessFile(mDownloadTempFile, "rw");
            try {
                // Only lengths above Integer.MAX_VALUE are rejected; an unknown length of -1
                // passes.
                if (contentLength > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
                }
                long currentLength = oSavedFile.length();
                // Writing continues after whatever is already on disk. For a 200 response the file
                // was deleted earlier, so writing starts at zero.
                oSavedFile.seek(currentLength);
                
                // totalBytes is the entity's own length, so after a resume the first report can be
                // (1000, 500).
                sendProgressMessage(currentLength, contentLength);
                mCurrentProgress = currentLength;
                mTotalProgress = contentLength;
               
                // cancel() ends this loop after the current chunk has been written.
                while (!mInterrupt) {
                    int l = instream.read(tmp);

                    if (l == -1) break;

                    oSavedFile.write(tmp, 0, l);
                    currentLength += l;
                    sendProgressMessage(currentLength, contentLength);
                    if (!NetworkClient.isNetworkConnected())
                        throw new IOException("Network is unavailable!");
                }

                // contentLength is the size of this response's body, so it is compared with the
                // bytes written during this call. Resuming at 1000 with a 500-byte entity gives
                // 1500 - 1000 = 500. An unknown length of -1 skips the check, while a cancel with
                // a known length ends up here as an IOException.
                if (contentLength > 0 && contentLength != currentLength - mCurrentProgress) {
                    throw new IOException("Download incomplete: " + currentLength + " != " + contentLength);
                }
                return currentLength;
            } finally {
                // The file and the stream are closed whether the copy ends normally or by an
                // exception.
                oSavedFile.close();
                instream.close();
            }
        }
    }
}
