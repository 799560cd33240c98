/*
 * Plain mutable record for one sticker theme: numeric id, display name, thumbnail path, label and
 * media type, filled field by field by the theme loader from JSON, plus constants naming JSON
 * keys.
 */
package com.tencent.demotionsticker;

/**
 * 表情主题的描述文件
 */

public class StickerTheme {
    public static final String KEY_SID = "sid";
    public static final String KEY_NAME = "name";
    public static final String KEY_THUMB = "thumb";
    public static final String KEY_LABEL = "label";
    public static final String KEY_MT = "mt";
    public int id;
    public String name;
    public String thumb;
    public String label;
    public int mediaType;
}
