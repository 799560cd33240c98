/*
 * Unchecked, so callers of the JSON wrappers need not catch it; the org.json cause is kept.
 */
package com.tencent.zebra.util.json;

/**
 * Text that is not the JSON expected, or a key or index that is absent.
 */
public class JSONException extends RuntimeException {

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
