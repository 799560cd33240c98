package com.tencent.zebra.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helpers on Uris.
 */
public class UriUtils {

    /**
     * Names of the query parameters of a hierarchical uri, in their order, decoded (its callers
     * catch the decoding's UnsupportedEncodingException).
     */
    public static Set<String> getQueryParameterNames(Uri uri) throws UnsupportedEncodingException {
        return new LinkedHashSet<String>(uri.getQueryParameterNames());
    }
}
