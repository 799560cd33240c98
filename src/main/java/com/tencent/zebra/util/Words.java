/*
 * One wordlist entry of a WatermarkInfo's words array, holding plain strings.
 */
package com.tencent.zebra.util;

import java.util.List;

/**
 * One list of words offered for a watermark.
 */
public class Words {

    private List<String> wordlist;

    public List<String> getWordlist() {
        return wordlist;
    }
}
