/*
 * Static null-or-empty tests for boxed numbers, strings, arrays, collections, maps, SparseArrays,
 * files and dates, each returning true for null before it looks at contents.
 */
package com.tencent.zebra.ui.common;

import android.util.SparseArray;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public final class EmptyChecks {
    private EmptyChecks() {
    }

    public static boolean isNullOrZero(Long l) {
        return l == null || l == 0;
    }

    public static boolean isNullOrZero(Integer i) {
        return i == null || i == 0;
    }

    public static boolean isNullOrZero(Double d) {
        return d == null || d == 0;
    }

    /**
     * Also true for the text "null", but only when charSequence is a String, since String.equals
     * rejects other CharSequence types.
     */
    public static boolean isEmpty(CharSequence charSequence) {
        return (charSequence == null || charSequence.length() <= 0 || "null".equals(charSequence));
    }

    public static boolean isEmpty(Object[] array) {
        return (array == null || array.length == 0);
    }

    public static boolean isExistingFile(File f) {
        return f != null && f.exists();
    }

    public static boolean isEmpty(byte[] array) {
        return (array == null || array.length == 0);
    }

    public static boolean isEmpty(int[] array) {
        return (array == null || array.length == 0);
    }

    /**
     * True for null, for a file that does not exist, and for an existing file of length zero.
     */
    public static boolean isMissingOrEmptyFile(File f) {
        return f == null || !f.exists() || f.length() <= 0;
    }

    public static boolean isEmpty(Collection list){
        return (list == null || list.isEmpty());
    }

    public static boolean isEmpty(Map hashMap){
        return (hashMap == null || hashMap.isEmpty());
    }

    public static boolean isEmpty(SparseArray param){
        return (param == null || param.size() <= 0);
    }

    /**
     * A Date at the epoch, where getTime() is 0, counts as empty.
     */
    public static boolean isNullOrZero(Date date) {
        return date == null || date.getTime() == 0;
    }

}
