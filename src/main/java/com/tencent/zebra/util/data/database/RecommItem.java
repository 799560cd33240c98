/*
 * Stores one recommendation row: four text columns plus a String-to-list map and a string list,
 * each turned into bytes by Util.serialize and kept in a BLOB column. getContentValues serializes
 * both collections again on every call. loadFromCursor passes the two blobs to Util.deSerialize
 * and casts the results back, so the bytes Util.serialize writes must be ones Util.deSerialize can
 * read back as the same types.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.zebra.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推荐表，包括"场景ID"，"推荐关系表"，"分享列表"，"开始时间"，"结束时间". <br>
 * Scene ID:当前场景标识<br>
 * Begin Time: 开始时间<br>
 * End Time:结束时间<br>
 * Recommand HashMap:推荐关系表, 键为String, 值为String的ArrayList.<br>
 * 两个集合均序列化后以BLOB保存.
 */
public class RecommItem implements DatabaseItem {
    public static final String TABLE_NAME = "TABLE_RECOMM_ITEM";
    public static final String COLUMN_SID = "SID";
    public static final String COLUMN_SCENE_ID = "SCENE_ID";
    public static final String COLUMN_RECOMM_MAP = "RECOMM_MAP";
    public static final String COLUMN_SHARE_LIST = "SHARE_LIST";
    public static final String COLUMN_BEGIN_TIME = "BEGIN_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";

    /**
     * Begin and end times are TEXT columns, so any time format the caller chooses is stored as
     * given and compared as text in SQL.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
            + " ( " + COLUMN_SID + " TEXT, " + COLUMN_SCENE_ID + " TEXT, "
            + COLUMN_RECOMM_MAP + " BLOB, " + COLUMN_SHARE_LIST + " BLOB, "
            + COLUMN_BEGIN_TIME + " TEXT," + COLUMN_END_TIME + " TEXT)";

    public String sid;
    public String sceneId;
    public String beginTime;
    public String endTime;
    /**
     * Both collections start empty, so an item written before anything is added still serializes a
     * map and a list rather than nothing.
     */
    public HashMap<String, ArrayList<String>> recommMap = new HashMap<String, ArrayList<String>>();
    public ArrayList<String> shareList = new ArrayList<String>();

    @Override
    public void loadFromCursor(Cursor cursor) {
        sid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SID));
        sceneId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCENE_ID));
        beginTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BEGIN_TIME));
        endTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_END_TIME));

        // The cast to the raw HashMap is checked at runtime, so a blob holding another type fails
        // here with ClassCastException. The key and element types are not checked, so a mismatch
        // there shows up only where an element is later used.
        @SuppressWarnings("unchecked")
        HashMap<String, ArrayList<String>> map = (HashMap) Util.deSerialize(cursor
                .getBlob(cursor.getColumnIndexOrThrow(COLUMN_RECOMM_MAP)));
        // Replaces the initial map instead of filling it, so a caller holding the previous
        // recommMap reference no longer sees this item's data.
        recommMap = map;

        @SuppressWarnings("unchecked")
        ArrayList<String> list = (ArrayList<String>) Util.deSerialize(cursor
                .getBlob(cursor.getColumnIndexOrThrow(COLUMN_SHARE_LIST)));
        // The list is also replaced, not refilled. Its element type is unchecked for the same
        // reason as the map's.
        shareList = list;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SID, sid);
        values.put(COLUMN_SCENE_ID, sceneId);
        values.put(COLUMN_BEGIN_TIME, beginTime);
        values.put(COLUMN_END_TIME, endTime);
        // The serialized bytes are recomputed from the current collections on every call, so edits
        // made after an earlier call are included the next time.
        values.put(COLUMN_RECOMM_MAP, Util.serialize(recommMap));
        values.put(COLUMN_SHARE_LIST, Util.serialize(shareList));
        return values;
    }
}
