package com.tencent.zebra.util;

import android.net.Uri;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helpers on Uris.
 */
public class UriUtils {

    /** Names of the query parameters of a hierarchical uri, in their order, decoded. */
    public static Set<String> getQueryParameterNames(Uri uri) {
        return new LinkedHashSet<String>(uri.getQueryParameterNames());
    }
}
