/*
 * Pairs a watermark sid with its lists of offered words, as one entry of the watermarks array in
 * WatermarkWords.
 */
package com.tencent.zebra.util;

import java.util.List;

/**
 * The word lists offered for the watermark sid.
 */
public class WatermarkInfo {

    private String sid;
    private List<Words> words;

    public String getSid() {
        return sid;
    }

    public List<Words> getWords() {
        return words;
    }
}
