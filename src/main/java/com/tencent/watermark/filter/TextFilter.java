/*
 * Static helper that deletes every regular expression match from a text.
 */
package com.tencent.watermark.filter;

import android.text.TextUtils;

/**
 * Text filter of a template text (key 317): a regular expression whose matches are taken out of
 * the text. No filter leaves the text as it is.
 */
public class TextFilter {

    public static String apply(String text, String filter) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(filter)) {
            return text;
        }
        // The filter is used as a regex, so a malformed one throws PatternSyntaxException.
        return text.replaceAll(filter, "");
    }
}
