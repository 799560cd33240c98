/*
 * Adds a trim target to Android's LruCache.
 */
package com.tencent.zebra.util;

import android.util.LruCache;

/**
 * An LruCache that also knows how far to trim under memory pressure: to a trimDivisor-th of its
 * maximum size (trimDivisor 4 keeps a quarter).
 */
public class PriorityLruCache<K, V> extends LruCache<K, V> {
    private final int trimDivisor;

    public PriorityLruCache(int maxSize, int trimDivisor) {
        super(maxSize);
        this.trimDivisor = trimDivisor;
    }

    public int getTrimToSize() {
        // Integer division: maxSize 10 with trimDivisor 4 gives 2, and a trimDivisor of 0 throws
        // ArithmeticException.
        return maxSize() / trimDivisor;
    }
}
