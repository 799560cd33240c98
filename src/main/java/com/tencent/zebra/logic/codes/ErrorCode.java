/*
 * Holds a flat set of int error codes as public static final constants, with no methods. Each
 * constant's value is the same digits as its name, so a code seen as 10031 maps straight back to
 * ERROR_10031.
 */
package com.tencent.zebra.logic.codes;

/**
 * Every field is a compile-time constant, so Java copies its value into each class that reads it.
 * Changing a number here reaches those classes only after they are recompiled too.
 */
public class ErrorCode {
    public static final int ERROR_10029 = 10029;
    public static final int ERROR_10030 = 10030;
    public static final int ERROR_10031 = 10031;
    public static final int ERROR_10032 = 10032;
    public static final int ERROR_10033 = 10033;
    public static final int ERROR_10034 = 10034;
    /**
     * This value has six digits, 100341, and sits beside ERROR_10034 only by position. A range
     * check such as code < 100000 would treat it differently from its neighbours.
     */
    public static final int ERROR_100341 = 100341;
    public static final int ERROR_10035 = 10035;
    public static final int ERROR_10036 = 10036;
    public static final int ERROR_10037 = 10037;
    public static final int ERROR_10038 = 10038;
    public static final int ERROR_10039 = 10039;
    public static final int ERROR_10040 = 10040;
    public static final int ERROR_10041 = 10041;
    public static final int ERROR_10042 = 10042;
    public static final int ERROR_10043 = 10043;
    public static final int ERROR_10044 = 10044;
    public static final int ERROR_10045 = 10045;

    public static final int ERROR_10046 = 10046;
    public static final int ERROR_10047 = 10047;
    public static final int ERROR_10048 = 10048;
    public static final int ERROR_10049 = 10049;
    public static final int ERROR_10050 = 10050;
    public static final int ERROR_10051 = 10051;
    public static final int ERROR_10052 = 10052;

    /**
     * Codes starting with 2 form a block apart from the 1xxxx run. The 1xxxx constants skip 10004
     * and 10015, so no name exists for those numbers.
     */
    public static final int ERROR_20001 = 20001;

    public static final int ERROR_10001 = 10001;
    public static final int ERROR_10002 = 10002;
    public static final int ERROR_10003 = 10003;
    public static final int ERROR_10005 = 10005;
    public static final int ERROR_10006 = 10006;
    public static final int ERROR_10007 = 10007;
    public static final int ERROR_10008 = 10008;
    public static final int ERROR_10009 = 10009;
    public static final int ERROR_10010 = 10010;
    public static final int ERROR_10011 = 10011;
    public static final int ERROR_10012 = 10012;
    public static final int ERROR_10013 = 10013;
    public static final int ERROR_10014 = 10014;
    public static final int ERROR_10016 = 10016;
    public static final int ERROR_10017 = 10017;
    public static final int ERROR_10018 = 10018;
    public static final int ERROR_10019 = 10019;
    public static final int ERROR_10020 = 10020;
    public static final int ERROR_10021 = 10021;
    public static final int ERROR_10022 = 10022;
    public static final int ERROR_10023 = 10023;
    public static final int ERROR_10024 = 10024;
    public static final int ERROR_10025 = 10025;
    public static final int ERROR_10026 = 10026;
    public static final int ERROR_10027 = 10027;
    public static final int ERROR_10028 = 10028;

    public static final int ERROR_20005 = 20005;
}
