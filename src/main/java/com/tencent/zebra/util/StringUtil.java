/*
 * Turns a string into an int by adding each character's code times its index, with -1 for a null
 * or empty string and an exception on overflow.
 */
package com.tencent.zebra.util;

import android.text.TextUtils;

import com.tencent.zebra.util.log.FileLogger;

/**
 * 字符串工具类
 */
public final class StringUtil {
    private static final String TAG = "StringUtil";

    /**
     * 计算字符串的整型值
     */
    public static int calStringInt(String str) {
        long time = System.currentTimeMillis();

        // 记录字符串的整型值
        int strInt;

        // 空字符串直接返回-1
        if (TextUtils.isEmpty(str)) {
            // TextUtils.isEmpty is true for both null and "", so both give -1.
            strInt = -1;
            return strInt;
        } else {
            //计算字符串的整型值
            strInt = 0;

            // 遍历字符串，计算字符串的整型值
            for (int i = 0; i < str.length(); i++) {
                // 计算乘积
                int product = str.charAt(i) * i;

                // 判断值否超出最大值
                if (strInt > (Integer.MAX_VALUE - product)) {
                    // The check runs before each add, so the sum never wraps past
                    // Integer.MAX_VALUE.
                    throw new RuntimeException("calStringInt String too long!!!!, String = " + str);
                }

                // 加到总值里面
                strInt += product;

            }

            FileLogger.debug(TAG, "calStringInt time cost = " + (System.currentTimeMillis() - time) + ", String = " + str);
            // The first character is multiplied by 0, so "a" gives 0 and "ab" gives 97*0 + 98*1 =
            // 98.
            return strInt;
        }
    }
}
