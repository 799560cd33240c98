/*
 * Maps one watermark category to and from a row of the TABLE_MARK_TYPE SQLite table, whose schema
 * CREATE_TABLE_SQL builds from the column-name constants. loadFromCursor fills the fields from the
 * current row of a Cursor, and getContentValues packs the same fields back into ContentValues for
 * an insert or update. Both methods handle the same nine columns, so a row written from an item
 * and then read back gives the same values. Between those two steps the setters and getters change
 * the fields directly, with no checks.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 水印的分类数据对象
 */
public class WatermarkTypeItem implements DatabaseItem {

    /**
     * The table name is shared by CREATE_TABLE_SQL and by any caller that queries, inserts into or
     * updates this table.
     */
    public static final String TABLE_NAME = "TABLE_MARK_TYPE";

    public static final String COLUMN_TID = "TID";            // 分类ID
    public static final String COLUMN_TNAME = "TNAME";        // 分类名
    public static final String COLUMN_COUNT = "COUNT";        // 分类所包含的水印数量
    public static final String COLUMN_ICON_URL = "ICON_URL";// 分类图标，normal状态下
    public static final String COLUMN_ICON_SELECTED_URL = "ICON_SELECTED_URL";// 分类图标，selected状态下
    public static final String COLUMN_ICON_PATH = "ICON_PATH";// 分类图标的本地路径
    public static final String COLUMN_LOCAL_INDEX ="LOCAL_INDEX";// 本地排序
    public static final String COLUMN_SVR_INDEX ="SVR_INDEX";// 服务器排序
    public static final String COLUMN_CUR_MARK_NUM ="CUR_MARK_NUM";// 当前下载的水印个数
    @Deprecated
    public static final String VERSION_KEY = "TVER";// 版本

    /**
     * TID is the primary key, so two categories with the same tid cannot both be stored; a second
     * insert with an existing tid conflicts with the first row. The other columns have no
     * constraints, so null text and any integer are accepted.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ( "
            + COLUMN_TID + " TEXT PRIMARY KEY, "
            + COLUMN_TNAME + " TEXT, "
            + COLUMN_COUNT + " INTEGER, "
            + COLUMN_ICON_URL + " TEXT, "
            + COLUMN_ICON_SELECTED_URL + " TEXT, "
            + COLUMN_ICON_PATH + " TEXT, "
            + COLUMN_LOCAL_INDEX + " INTEGER, "
            + COLUMN_SVR_INDEX + " INTEGER, "
            + COLUMN_CUR_MARK_NUM + " INTEGER)";

    /**
     * Each field below stores one column of the table; a new item holds null strings and zero
     * counts until it is set or loaded.
     */
    private String tid;
    private String tName;
    private int count;
    private String iconPath;
    private String iconUrl;
    private String iconSelectedUrl;
    /**
     * localIndex and svrIndex are two separate ordering values for the same category, one local
     * and one from the server; nothing in this class keeps them in step.
     */
    private int localIndex;
    private int svrIndex;
    private int curMarkNum;//当前下载的水印个数


    public int getLocalIndex() {
        return localIndex;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public int getSvrIndex() {
        return svrIndex;
    }

    public void setSvrIndex(int svrIndex) {
        this.svrIndex = svrIndex;
    }

    public int getCurMarkNum() {
        return curMarkNum;
    }

    public void setCurMarkNum(int curMarkNum) {
        this.curMarkNum = curMarkNum;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTName() {
        return tName;
    }

    public void setTName(String tName) {
        this.tName = tName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIconSelectedUrl(String iconSelectedUrl) {
        this.iconSelectedUrl = iconSelectedUrl;
    }

    public String getIconSelectedUrl() {
        return iconSelectedUrl;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * Reads all nine columns of the row the cursor is already positioned on and overwrites every
     * field. getColumnIndexOrThrow throws IllegalArgumentException if the query's projection
     * leaves out any of these columns, so the query must select all of them.
     */
    @Override
    public void loadFromCursor(Cursor cursor) {
        tid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TID));
        tName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TNAME));
        count = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_COUNT));
        iconUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ICON_URL));
        iconPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ICON_PATH));
        iconSelectedUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ICON_SELECTED_URL));
        localIndex = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LOCAL_INDEX));
        svrIndex = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SVR_INDEX));
        curMarkNum = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CUR_MARK_NUM));
    }

    /**
     * Builds a new ContentValues holding all nine columns on each call, null strings included.
     * This means an update written with it replaces every stored column, the primary key among
     * them.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TID, tid);
        cv.put(COLUMN_TNAME, tName);
        cv.put(COLUMN_COUNT, count);
        cv.put(COLUMN_ICON_URL, iconUrl);
        cv.put(COLUMN_ICON_PATH, iconPath);
        cv.put(COLUMN_ICON_SELECTED_URL, iconSelectedUrl);
        cv.put(COLUMN_LOCAL_INDEX,localIndex);
        cv.put(COLUMN_SVR_INDEX,svrIndex);
        cv.put(COLUMN_CUR_MARK_NUM,curMarkNum);
        return cv;
    }

    @Override
    public String toString() {
        return "WatermarkTypeItem{" +
                ", tid='" + tid + '\'' +
                ", tName='" + tName + '\'' +
                ", count=" + count +
                ", iconUrl='" + iconUrl + '\'' +
                ", iconUrlSelected='" + iconSelectedUrl + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", local_index=" + localIndex +
                ", svr_index=" + svrIndex +
                ", curMarkNum=" + curMarkNum +
                '}';
    }
}
