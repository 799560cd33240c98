package com.tencent.demotionsticker;

import android.util.Log;

import com.valtetor.filter.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a whole stream as text and closes it.
 */
public class TextUtil {
    private static final String TAG = "TextUtil";

    /**
     * UTF-8 text of the stream; null when it cannot be read.
     */
    public static String readStream(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            return readStream(new InputStreamReader(is, "UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "readStream:" + e.toString());
            return null;
        }
    }

    /**
     * All the text of the reader; null when it cannot be read.
     */
    public static String readStream(Reader reader) {
        if (reader == null) {
            return null;
        }
        try {
            return StreamUtils.readString(reader);
        } catch (IOException e) {
            Log.e(TAG, "readStream:" + e.toString());
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                Log.e(TAG, "close:" + e.toString());
            }
        }
    }
}
