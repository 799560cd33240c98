/*
 * Base class for an upload job. A subclass supplies the request lists and reply handling that a
 * transport drives. This class holds the listener and forwards progress, success and error to it,
 * and it offers encoding, decoding and hex and hashing helpers. notifySuccess and notifyError call
 * onComplete only when a listener is set.
 */
package com.tencent.component.upload;

import com.qq.a.a.f;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public abstract class UploadTask {

    private static final char[] HEX_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public abstract ArrayList<Object> buildControlRequests();

    public abstract ArrayList<Object> buildDataRequests();

    public abstract long getOffset();

    public abstract int handleResponse(byte[] data);

    public abstract void onStart();

    public abstract void onComplete();

    public abstract long getTotalLength();

    private UploadListener listener = null;

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void notifyProgress(long total, long cured) {
        if (null != listener) {
            listener.onProgress(this, total, cured);
        }
    }

    /**
     * Without a listener, neither the callback nor onComplete runs.
     */
    public <T> void notifySuccess(T retData) {
        if (null != listener) {
            listener.onSuccess(this, retData);
            onComplete();
        }
    }

    public void notifyError(UploadException exception) {
        if (null != listener) {
            listener.onError(this, exception);
            onComplete();
        }
    }

    /**
     * The class name given here must also be given to decodeResponse to read the object back, as
     * FileUploadTask does for its head and replies.
     */
    public byte[] encodeRequest(String sClassName, Object req) {
        f sSBuf = new f();
        ((com.qq.a.a.c) sSBuf).a("UTF-8");
        sSBuf.c(0);
        sSBuf.g("FuncName");
        sSBuf.f("ServantName");
        sSBuf.a(sClassName, req);
        byte[] ret = sSBuf.f();
        sSBuf.e(sClassName);
        sSBuf.b();
        return ret;
    }

    /**
     * Any exception during decoding is printed and gives null, so callers must check the result.
     * The cast to R is unchecked, so a wrong type fails where the caller uses the result.
     */
    public <R> R decodeResponse(String sClassName, byte[] response) {
        R rsp = null;
        try {
            final f sSBuf = new f();
            ((com.qq.a.a.c) sSBuf).a("UTF-8");
            sSBuf.a(response);
            rsp = (R) sSBuf.d(sClassName);
            sSBuf.e(sClassName);
            sSBuf.b();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsp;
    }

    /**
     * Two lowercase hex digits per byte, high nibble first. For example, byte 0xA5 gives a5.
     */
    public String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            sb.append(HEX_CHARS[(buffer[i] & 0xf0) >>> 4]);
            sb.append(HEX_CHARS[buffer[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Returns an empty string if MD5 is unavailable.
     */
    public String md5Hex(byte[] data) {
        String md5Str = "";
        try {
            final MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.reset();
            digester.update(data);
            final byte[] digest = digester.digest();

            md5Str = toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * No hash is computed: the result is the hex of 32 bytes read in four 8-byte pieces, starting
     * at length/5 and spaced length/5 apart. For example, a 1000-byte file is read at 200, 400,
     * 600 and 800. Bytes that a read does not fill stay zero.
     */
    public String computeSampleMd5(File file) {
        long length = file.length();
        long threshold = length / 5;
        FileInputStream fis = null;
        byte[] mbuffer = new byte[32];
        try {
            fis = new FileInputStream(file);
            fis.skip(threshold);
            for (int i = 0; i < 4; i++) {
                fis.read(mbuffer, i * 8, 8);
                fis.skip(threshold - 8);
            }
            return toHex(mbuffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An open or read failure gives an empty string.
        return "";
    }

    /**
     * 上传的状态回调接口。
     * 
     * 
     */
    public interface UploadListener {

        /**
         * FileUploadTask passes the server's reported total and received byte counts here.
         */
        void onProgress(UploadTask task, long totalLength, long curedLength);

        void onError(UploadTask task, UploadException e);
        
        <T> void onSuccess(UploadTask task, T retData);

    }

}
