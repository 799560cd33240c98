/*
 * Stream helpers that close without propagating an IOException and copy one stream into another.
 */
package com.tencent.demotionsticker.cache;

import android.content.res.AssetFileDescriptor;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    public static final int BUFFER_SIZE = 4096;

    private IoUtils() {
    }

    /**
     * A null argument is ignored and an IOException from close is discarded, so the call can sit
     * in a finally block without hiding an earlier error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static void closeQuietly(AssetFileDescriptor afd) {
        if (afd != null) {
            try {
                afd.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1; neither stream is flushed or closed here.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytes;
        while ((bytes = is.read(buffer)) != -1) {
            os.write(buffer, 0, bytes);
        }
    }
}
