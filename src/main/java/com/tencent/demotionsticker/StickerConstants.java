/*
 * Holds fixed image size limits and three string key constants, with no behavior of its own.
 */
package com.tencent.demotionsticker;

public final class StickerConstants {
    /** 图片的最大宽和高 */
    public static final int MAX_WIDTH  = 800;
    public static final int MAX_HEIGHT = 600;
    public static final int MAX_SIZE = 800;
    
    public static final String FROM_OTHER_APP_KEY = "IsFromOtherApp";

    public static final String FROM_WEIXIN_KEY = "IsFromWeixin";

    public static final String FROM_QZONE_KEY = "IsFromQZone";
}
