/*
 * Holds two lazily created old-to-new id maps that callers fill and read; clear() drops both, so
 * the next getter hands out a fresh empty map.
 */
package com.tencent.zebra.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The ids that the version 5 watermark data renamed, old id to new id, read once by the database
 * upgrade and then dropped with clear(). The first commit holds no table of the old ids, so both
 * maps start empty and the upgrade keeps every id as it is.
 */
public class OldDataUtil {

    private static Map<String, String> oldTypes;
    private static Map<String, String> oldItems;

    /** Old category (tid) to new category. */
    public static synchronized Map<String, String> getOldTypes() {
        // Created on first use. The live map is returned, so entries one caller puts are seen by
        // every later caller until clear().
        if (oldTypes == null) {
            oldTypes = new HashMap<String, String>();
        }
        return oldTypes;
    }

    /** Old watermark (sid) to new watermark. */
    public static synchronized Map<String, String> getOldItems() {
        if (oldItems == null) {
            oldItems = new HashMap<String, String>();
        }
        return oldItems;
    }

    public static synchronized void clear() {
        oldTypes = null;
        oldItems = null;
    }
}
