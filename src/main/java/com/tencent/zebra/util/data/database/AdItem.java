/*
 * Maps one row of the ad table to an object and back. CREATE_TABLE_SQL defines twelve columns.
 * loadFromCursor copies each of them, by column name, from the cursor's current row into a field,
 * and getContentValues puts the same twelve fields back under the same names for an insert or
 * update. Because both directions look columns up by name, the column order in the CREATE
 * statement does not have to match the field order. Between those two calls the fields change only
 * through the getters and setters.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 广告信息表 <br>
 * AppId: 平台标识<br>
 * Position Identify: 位置标识<br>
 * Mode: 控制模式<br>
 * Image URL: 内容封面图<br>
 * Title: 标题<br>
 * Content: 描述 <br>
 * WaterMark ID: 水印id<br>
 * WaterMark Package URL: 水印包下载地址<br>
 */
public class AdItem implements DatabaseItem {
    public static final String TABLE_NAME = "TABLE_AD_ITEM"; // 表名
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final String COLUMN_APP_ID = "APP_ID"; // APP ID
    public static final String COLUMN_POSITION_ID = "POSITION_ID"; // 位置
    public static final String COLUMN_MODE = "MODE"; // 内容刷新机制
    public static final String COLUMN_IS_UPDATED = "IS_UPDATED"; // 内容是否更新
    public static final String COLUMN_ON_OFF = "ON_OFF"; // 是否打开
    public static final String COLUMN_COVER_URL = "COVER_URL";  // 封面图地址
    public static final String COLUMN_TITLE = "TITLE"; // 标题
    public static final String COLUMN_CONTENT = "CONTENT"; // 内容描述
    public static final String COLUMN_WMID = "WMID"; // 水印ID
    public static final String COLUMN_WM_URL = "WM_URL"; // 水印地址(预览地址)
    public static final String COLUMN_PACKAGE_URL = "PACKAGE_URL"; // 推荐水印包下载链接
    public static final String COLUMN_PACKAGE_VERSION = "PACKAGE_VERSION"; // 推荐水印版本号(appv)

    /**
     * The statement declares no PRIMARY KEY or UNIQUE constraint, so the table itself does not
     * stop two rows that share the same app id and position id.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ( "
            + COLUMN_APP_ID + " INTEGER, "
            + COLUMN_POSITION_ID + " INTEGER, " // 位置标识
            + COLUMN_MODE + " INTEGER, " // 内容刷新机制
            + COLUMN_IS_UPDATED + " INTEGER, " // 内容是否更新
            + COLUMN_ON_OFF + " INTEGER, "// 是否打开
            + COLUMN_COVER_URL + " TEXT, "  // 封面图地址
            + COLUMN_CONTENT + " TEXT, " // 内容描述
            + COLUMN_TITLE + " TEXT, " // 标题
            + COLUMN_WMID + " TEXT, "  // 水印ID
            + COLUMN_WM_URL + " TEXT, "// 水印地址(预览地址)
            + COLUMN_PACKAGE_URL + " TEXT, "  // 推荐水印包下载链接
            + COLUMN_PACKAGE_VERSION + " INTEGER"  // 推荐水印版本号(appv)
            + " )";
    /**
     * Stored as a plain INTEGER; nothing in this class restricts which platform values are
     * allowed.
     */
    private int appId; // APP ID, 用于添加平台标识
    private int positionId; // 位置标识
    private int mode; // 内容刷新机制
    /**
     * The setter accepts any int. The 1/0 meaning in the comment is not enforced here, so a value
     * such as 2 is stored and returned unchanged.
     */
    private int onOff; // 1.打开 0.关闭
    /**
     * Kept as an int so it can go straight into the INTEGER column, although setIsUpdated takes a
     * boolean.
     */
    private int isUpdated; // 内容是否更新
    private String coverUrl; // 封面图地址
    private String title; // 标题
    private String content; // 内容描述
    private String wmId ; // 水印ID
    private String wmUrl;// 水印地址(预览地址)
    private String packageUrl; // 推荐水印包下载链接
    /**
     * Written to an INTEGER column and read back with getInt, so it round-trips as an int.
     */
    private int packageVersion; // 推荐水印版本号

    @Override
    public void loadFromCursor(Cursor cursor) {
        appId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_APP_ID));
        positionId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_POSITION_ID));
        mode = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MODE));
        isUpdated = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_UPDATED));
        onOff = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ON_OFF));
        coverUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COVER_URL));
        title = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE));
        content = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONTENT));
        wmId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WMID));
        wmUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WM_URL));
        packageUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PACKAGE_URL));
        packageVersion = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PACKAGE_VERSION));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_ID, appId);
        values.put(COLUMN_POSITION_ID, positionId);
        values.put(COLUMN_MODE, mode);
        values.put(COLUMN_IS_UPDATED, isUpdated);
        values.put(COLUMN_ON_OFF, onOff);
        values.put(COLUMN_COVER_URL, coverUrl);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_CONTENT, content);
        values.put(COLUMN_WMID, wmId);
        values.put(COLUMN_WM_URL, wmUrl);
        values.put(COLUMN_PACKAGE_URL, packageUrl);
        values.put(COLUMN_PACKAGE_VERSION, packageVersion);
        return values;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getPositionId() {
        return positionId;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public int getIsUpdated() {
        return isUpdated;
    }

    /**
     * Converts the boolean to the 1/0 form the INTEGER column holds: setIsUpdated(true) followed
     * by getIsUpdated() returns 1. A value loaded by loadFromCursor is kept as stored and is not
     * normalised to 0 or 1.
     */
    public void setIsUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated ? 1 : 0;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWmId() {
        return wmId;
    }

    public void setWmId(String wmId) {
        this.wmId = wmId;
    }

    public String getWmUrl() {
        return wmUrl;
    }

    public void setWmUrl(String wmUrl) {
        this.wmUrl = wmUrl;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public int getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(int packageVersion) {
        this.packageVersion = packageVersion;
    }


    @Override
    public String toString() {
        return "WMAdItem{" +
                "appid=" + appId +
                ", positionId=" + positionId +
                ", mode=" + mode +
                ", onOff=" + onOff +
                ", isUpdated=" + isUpdated +
                ", coverUrl='" + coverUrl + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", wmId='" + wmId + '\'' +
                ", wmUrl='" + wmUrl + '\'' +
                ", pkgUrl='" + packageUrl + '\'' +
                ", pkgVer=" + packageVersion +
                '}';
    }
}
