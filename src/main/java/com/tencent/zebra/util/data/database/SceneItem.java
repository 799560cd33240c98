/*
 * Describes one scene: ids, a name, a text, a picture path and several in-memory extras such as
 * path arrays, URLs and display bounds. The table has eleven columns, but loadFromCursor and
 * getContentValues move only five of them: SID, scene id, name, text and picture path. The other
 * fields are set and read only through their accessors. Several string getters return "" instead
 * of null, while the remaining getters return fields as they are.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class SceneItem implements DatabaseItem {

    /**
     * A non-static inner class, so each Bounds instance is tied to an enclosing SceneItem. In the
     * code shown it is created only by setBounds.
     */
    public class Bounds {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public static final String TABLE_NAME = "TABLE_SCENE_ITEM";
    public static final String COLUMN_SID = "SID";
    public static final String COLUMN_SCENE_ID = "SCENE_ID";
    public static final String COLUMN_SCENE_NAME = "SCENE_NAME";
    public static final String COLUMN_SCENE_TEXT = "SCENE_TEXT";
    public static final String COLUMN_SCENE_URL = "SCENE_URL";
    public static final String COLUMN_NEW_ITEM = "NEW_ITEM";
    public static final String COLUMN_PIC_PATH = "PIC_PATH";
    public static final String COLUMN_PIC_KEYNAME = "PIC_KEYNAME";
    public static final String COLUMN_TXT_KEYNAME = "TXT_KEYNAME";
    public static final String COLUMN_BG_TIME = "BG_TIME";
    public static final String COLUMN_END_TIME = "END_TIEM";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
            + " ( " + COLUMN_SID + " TEXT, " + COLUMN_SCENE_ID + " TEXT, "
            + COLUMN_SCENE_NAME + " TEXT, " + COLUMN_SCENE_TEXT + " TEXT, "
            + COLUMN_SCENE_URL + " TEXT," + COLUMN_PIC_PATH + " TEXT,"
            + COLUMN_NEW_ITEM + " INTEGER," + COLUMN_PIC_KEYNAME + " TEXT, "
            + COLUMN_TXT_KEYNAME + " TEXT, " + COLUMN_BG_TIME + " TEXT, "
            + COLUMN_END_TIME + " TEXT)";

    private String sid;
    private String sceneId;
    private String sceneName;
    private String sceneText;
    private String picPath;
    private String picKeyName;
    private String txtKeyName;
    private String[] picPathArray;
    private String[] txtPathArray;
    private String[] sceneUrlArray;
    private String bgTime;
    private String endTime;
    private String sceneUrl;
    /**
     * Stays null until setBounds is called, so getBounds returns null for any scene without
     * bounds.
     */
    private Bounds bounds = null;

    /**
     * Allocates a new Bounds on every call, so a Bounds obtained earlier from getBounds keeps its
     * old values instead of changing. For example, setBounds(0, 0, 100, 50) yields left 0, top 0,
     * right 100, bottom 50.
     */
    public void setBounds(int l, int t, int r, int b) {
        bounds = new Bounds();
        bounds.left = l;
        bounds.top = t;
        bounds.right = r;
        bounds.bottom = b;
    }

    public Bounds getBounds() {
        return bounds;
    }

    public final String getPicKeyName() {
        return picKeyName;
    }

    public final void setPicKeyName(String picKeyName) {
        this.picKeyName = picKeyName;
    }

    public final String getTxtKeyName() {
        return txtKeyName;
    }

    public final void setTxtKeyName(String txtKeyName) {
        this.txtKeyName = txtKeyName;
    }

    /** The scene's background image, drawn behind its picture in the scene chooser; null when it has none. */
    private String bgPath;

    public String getBgPath() {
        return bgPath;
    }

    /**
     * picPath, sid, sceneId, sceneName and sceneText all map null to "", so callers can call
     * string methods on these results without a null check. The time, URL, key-name and array
     * getters return null unchanged.
     */
    public String getPicPath() {
        return picPath == null ? "" : this.picPath;
    }

    public void setPicPath(String path) {
        this.picPath = path;
    }

    public String getSid() {
        return sid == null ? "" : this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSceneId() {
        return sceneId == null ? "" : this.sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName == null ? "" : this.sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getSceneText() {
        return sceneText == null ? "" : this.sceneText;
    }

    public void setSceneText(String sceneText) {
        this.sceneText = sceneText;
    }

    public void setPicPathArray(String[] picPathArray) {
        this.picPathArray = picPathArray;
    }

    /**
     * Returns the stored array itself rather than a copy, so element changes made by a caller show
     * up in this item. The same holds for the txt and scene URL arrays.
     */
    public String[] getPicPathArray() {
        return this.picPathArray;
    }

    public void setTxtPathArray(String[] txtPathArray) {
        this.txtPathArray = txtPathArray;
    }

    public String[] getTxtPathArray() {
        return this.txtPathArray;
    }

    public void setSceneUrlArray(String[] sceneUrlArray) {
        this.sceneUrlArray = sceneUrlArray;
    }

    public String[] getSceneUrlArray() {
        return this.sceneUrlArray;
    }

    public String getBgTime() {
        return this.bgTime;
    }

    public void setBgTime(String bgTime) {
        this.bgTime = bgTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        sid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SID));
        sceneId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCENE_ID));
        sceneName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCENE_NAME));
        sceneText = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCENE_TEXT));
        picPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PIC_PATH));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SID, sid);
        values.put(COLUMN_SCENE_ID, sceneId);
        values.put(COLUMN_SCENE_NAME, sceneName);
        values.put(COLUMN_SCENE_TEXT, sceneText);
        values.put(COLUMN_PIC_PATH, picPath);
        return values;
    }

    public String getSceneUrl() {
        return sceneUrl;
    }

    public void setSceneUrl(String sceneUrl) {
        this.sceneUrl = sceneUrl;
    }
}
