/*
 * Root of the stored recommendation JSON: its watermarks list holds WatermarkInfo entries, each
 * pairing a sid with Words lists.
 */
package com.tencent.zebra.util;

import java.util.List;

/**
 * The recommended words of every watermark, kept as JSON in the preferences
 * ({"watermarks":[{"sid":..,"words":[{"wordlist":[..]}]}]}).
 */
public class WatermarkWords {

    private List<WatermarkInfo> watermarks;

    public List<WatermarkInfo> getWatermarks() {
        return watermarks;
    }
}
