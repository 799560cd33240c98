/*
 * Holds one row of the op-data table: two text ids, an int mask and two long times. loadFromCursor
 * fills all five fields from the cursor's current row by column name, and getContentValues writes
 * the same five back under the same names. An item loaded and then passed through getContentValues
 * therefore reproduces its row.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class OpData implements DatabaseItem {
    public static final String TABLE_NAME = "TABLE_OPDATA";
    public static final String COLUMN_WM_ID = "WM_ID";
    public static final String COLUMN_SCENE_ID = "SCENE_ID";
    public static final String COLUMN_MASK = "MASK";
    public static final String COLUMN_BG_TIME = "BG_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";

    /**
     * No key or uniqueness constraint is declared, so several rows may carry the same watermark
     * and scene ids.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
            + " ( " + COLUMN_WM_ID + " TEXT, " + COLUMN_SCENE_ID + " TEXT, "
            + COLUMN_MASK + " INTEGER, " + COLUMN_BG_TIME + " INTEGER, "
            + COLUMN_END_TIME + " INTEGER)";

    private String wmId;
    private String sceneId;
    /**
     * Stored in an INTEGER column with getInt, so only the int range round-trips.
     */
    private int mask;
    /**
     * Both times are longs in INTEGER columns. SQLite stores integers in up to 64 bits, so the
     * full long range is read back by getLong unchanged.
     */
    private long bgTime;
    private long endTime;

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
    
    public final int getMask() {
        return this.mask;
    }
    
    public final void setMask(int mask) {
        this.mask = mask;
    }
    
    public final long getBgTime() {
        return this.bgTime;
    }
    
    public final void setBgTime(long bgTime) {
        this.bgTime = bgTime;
    }
    
    public final long getEndTime() {
        return this.endTime;
    }
    
    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        wmId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WM_ID));
        sceneId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCENE_ID));
        mask = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MASK));
        bgTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_BG_TIME));
        endTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_END_TIME));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_WM_ID, wmId);
        values.put(COLUMN_SCENE_ID, sceneId);
        values.put(COLUMN_MASK, mask);
        values.put(COLUMN_BG_TIME, bgTime);
        values.put(COLUMN_END_TIME, endTime);
        return values;
    }
}
