/*
 * Downloads one URL with an HTTP GET into destDir/fileName and reports the outcome through an
 * optional DownloadListener. The constructor only stores inputs, and run() does all the work. It
 * checks the inputs and returns quietly on bad ones, then prepares the directory and an empty
 * target file. It streams the response body to the file in buffer-sized chunks, optionally
 * checking storage and reporting percentages from the entity's content length. Errors go to
 * onError, onGetResponseFailed or onCloseReaderFailed. The finally block closes the streams and
 * shuts the client down.
 */
package com.tencent.zebra.util.download;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.error.DestinationExistsException;
import com.tencent.zebra.util.error.HttpStatusException;
import com.tencent.zebra.util.error.SdCardFullException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Http下载
 */
public class HttpDownloadTask extends BaseDownloadTask
{
    // http下载的目的目录
    private String destDir;
    // 保存的文件名
    private String fileName;
    // url地址
    private String url;
    // http下载监听器
    private DownloadListener listener;
    // 文件大小
    private long totalBytes;
    // 已经下载的文件大小
    private long downloadedBytes;
    // 是否上报下载进度
    private boolean reportProgress;

    /**
     * 构造函数
     * 
     * @param url 需要下载的地址
     * @param destDir 保存的目录
     * @param fileName 保存文件名
     * @param listener Http下载监听器
     * @param reportProgress 是否上报下载进度
     */
    public HttpDownloadTask(String url, String destDir, String fileName, DownloadListener listener,
            boolean reportProgress)
    {
        // Only stores the arguments; run() validates them, not this constructor.
        this.url = url;
        this.destDir = destDir;
        this.fileName = fileName;
        this.listener = listener;
        this.reportProgress = reportProgress;
    }

    /**
     * The suppression covers the Apache HttpClient classes, which the Android platform marks as
     * deprecated.
     */
    @SuppressWarnings("deprecation")
    public void run()
    {
        // 此处URL判断仅仅是一个简单判断
        if (TextUtils.isEmpty(url)) {
            // A null or empty URL ends the task with no listener callback at all; the next two
            // checks behave the same way.
            return ;
        }
        if (TextUtils.isEmpty(destDir) || TextUtils.isEmpty(fileName)) {
            return ;
        }
        // Only a prefix test: both http and https URLs pass.
        if (!url.startsWith("http")) {
            return ;
        }

        File destFolder = new File(destDir);
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        } else {
            // A plain file at the directory path is reported as DestinationExistsException; this
            // branch applies only when a listener is set.
            if (destFolder.isFile() && listener != null) {
                listener.onError(
                        new DestinationExistsException("Destination folder has same file exists, path = "
                        + destFolder.getAbsolutePath())
                );
                return;
            }
        }

        File f = new File(destDir + File.separator + fileName);
        InputStream is = null;
        FileOutputStream out = null;
        HttpClient client = null;
        try {
            // An existing file of the same name is replaced by a new empty one before the request,
            // so a later failure leaves an empty or partial file behind.
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            client = new DefaultHttpClient();
            // setup socket connect timeout
            HttpParams clientParams = client.getParams();
            // TIMEOUT_MS (100000 ms, i.e. 100 s) limits both opening the connection and each
            // blocking read.
            HttpConnectionParams.setConnectionTimeout(clientParams, TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(clientParams, TIMEOUT_MS);
            HttpConnectionParams.setSocketBufferSize(clientParams, SOCKET_BUFFER_SIZE);
            // set up connect
            HttpUriRequest method = new HttpGet(url);
            // Sends the device model from Build.MODEL in a request header named dm.
            method.setHeader("dm", Build.MODEL);
            HttpResponse response = client.execute(method);
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();

            // Only status 200 with a body is treated as success; any other status, or a missing
            // entity, is reported as HttpStatusException.
            if (entity != null && status == 200) {
                // The storage check runs only when progress is reported, because only then is
                // totalBytes read; getContentLength gives -1 when the server sends no length.
                if (reportProgress) {
                    // 如果上报下载进度,则需要置文件大小
                    totalBytes = entity.getContentLength();
                    // 判断是否有足够的SD卡空间
                    if (!StorageUtil.isSdCardStorageEnough(totalBytes)) {
                        if (listener != null) {
                            listener.onError(new SdCardFullException( "sdcard full when try to download file = "
                                    + url + ", filesize = " + totalBytes));
                        }
                        // Returning here still runs the finally block, so the client is shut down;
                        // the target file stays empty.
                        return;
                    }
                }

                // write data to file
                is = entity.getContent();

                // Copies in chunks of BUFFER_SIZE, 8 * 1024 = 8192 bytes.
                byte[] buf = new byte[BUFFER_SIZE];
                int length;
                out = new FileOutputStream(f);
                while ((length = is.read(buf)) != -1) {
                    out.write(buf, 0, length);
                    if (reportProgress) {
                        // 上报下载进度
                        downloadedBytes += length;
                        if (listener != null) {
                            // The percentage is computed in long arithmetic before narrowing: 3000
                            // of 12000 bytes gives 3000 * 100 / 12000 = 25. With an unknown or
                            // zero length it stays 0 until the final 100.
                            listener.onProgress(totalBytes > 0 ? (int) (downloadedBytes * 100 / totalBytes) : 0);
                        }
                    }
                }
                out.flush();
                if (listener != null) {
                    // The final 100 is sent even when progress reporting was off, followed by
                    // onComplete with the written file.
                    listener.onProgress(100);
                    listener.onComplete(f);
                }
            } else {
                if (listener != null) {
                    listener.onError(new HttpStatusException("http status got exception. code = " + status));
                }
            }
        } catch (Exception e) {
            // Any exception from file creation, the request or the copy ends up here and is
            // reported with error code -1.
            e.printStackTrace();
            if (listener != null) {
                listener.onGetResponseFailed(e, -1);
            }
        } finally {
            // Closes the file, then the response stream, then the client's connection manager; an
            // IOException from a close skips the remaining steps in this block and goes to
            // onCloseReaderFailed.
            try {
                if (out != null) {
                    out.close();
                }
                if (is != null) {
                    is.close();
                }
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onCloseReaderFailed(e);
                }
            }
        }
    }
}
