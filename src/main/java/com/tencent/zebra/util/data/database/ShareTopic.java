/*
 * Holds one row of the share-topic table: watermark id, scene id, share text, and begin and end
 * times, all as strings in TEXT columns. loadFromCursor and getContentValues move the same five
 * columns by name in both directions, so a loaded item written back reproduces its row.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class ShareTopic implements DatabaseItem {
    public static final String TABLE_NAME = "TABLE_SHARE_TOPIC";
    public static final String COLUMN_WM_ID = "WM_ID";
    public static final String COLUMN_SCENE_ID = "SCENE_ID";
    public static final String COLUMN_SHARE_TEXT = "SHARE_TEXT";
    public static final String COLUMN_BG_TIME = "BG_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";

    /**
     * Times are TEXT, and no conversion happens here. SQL comparisons on them are therefore
     * lexical: for example, "9" sorts after "10" unless the values share a fixed-width format.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
            + " ( " + COLUMN_WM_ID + " TEXT, " + COLUMN_SCENE_ID + " TEXT, "
            + COLUMN_SHARE_TEXT + " TEXT, " + COLUMN_BG_TIME + " TEXT, "
            + COLUMN_END_TIME + " TEXT)";

    /**
     * No key constraint covers this id, so the table may hold several share texts for one
     * watermark and scene.
     */
    private String wmId;
    private String sceneId;
    private String shareText;
    private String bgTime;
    private String endTime;

    public final String getWmId() {
        return wmId;
    }

    public final void setWmId(String wmId) {
        this.wmId = wmId;
    }

    public final String getSceneId() {
        return sceneId;
    }

    public final void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public final String getShareText() {
        return this.shareText;
    }

    public final void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public final String getBgTime() {
        return this.bgTime;
    }

    public final void setBgTime(String bgTime) {
        this.bgTime = bgTime;
    }

    public final String getEndTime() {
        return this.endTime;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        wmId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WM_ID));
        sceneId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCENE_ID));
        shareText = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SHARE_TEXT));
        bgTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BG_TIME));
        endTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_END_TIME));
    }

    @Override
    public ContentValues getContentValues() {
        // Each call returns a new ContentValues whose keys match CREATE_TABLE_SQL, ready for an
        // insert or update on TABLE_NAME.
        ContentValues values = new ContentValues();
        values.put(COLUMN_WM_ID, wmId);
        values.put(COLUMN_SCENE_ID, sceneId);
        values.put(COLUMN_SHARE_TEXT, shareText);
        values.put(COLUMN_BG_TIME, bgTime);
        values.put(COLUMN_END_TIME, endTime);
        return values;
    }
}
