/*
 * Represents one watermark package row: id, name, size, download and thumbnail URLs, version
 * numbers, local paths and flags. CREATE_TABLE_SQL makes SID the primary key, so the table holds
 * at most one row per watermark id. loadFromCursor and getContentValues move the same twenty
 * columns by name. Some fields are kept in a different form than their accessors expose:
 * createTime is held as a decimal string but read and set as a long, and newItem is held as 1 or 0
 * but exposed as a boolean.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Arrays;

public class WatermarkItem implements DatabaseItem {
    public static final String TABLE_NAME = "TABLE_WATERMARK"; // 表名
    public static final String COLUMN_SID = "SID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_SIZE = "SIZE";
    public static final String COLUMN_THUMB_URL = "THUMBURL";
    public static final String COLUMN_URL = "URL";
    public static final String COLUMN_APPV = "APPV";
    public static final String COLUMN_MASK = "MASK";
    public static final String COLUMN_TID = "TID";
    public static final String COLUMN_RES_PATH = "RESPATH";
    public static final String COLUMN_PIC_THUMB_PATH = "PICTHUMBPATH";
    public static final String COLUMN_EXTENSION = "EXTENSION";
    public static final String COLUMN_CREATE_TIME = "CREATETIME";
    public static final String COLUMN_NEW_ITEM = "NEW_ITEM";
    public static final String COLUMN_JSN_URL = "JSNURL";
    public static final String COLUMN_LOCAL_INDEX = "LOCAL_INDEX";
    public static final String COLUMN_MAIN_FILE = "MAIN_FILE";
    public static final String COLUMN_OLD_VER = "OLD_VER";
    public static final String COLUMN_CUR_VER = "CUR_VER";
    public static final String COLUMN_IS_LOCAL_DATA = "IS_LOCAL_DATA";
    public static final String COLUMN_PRIORITY = "PRIORITY";
    public static final String COLUMN_SVR_INDEX = "SVR_INDEX";
    public static final String COLUMN_ENABLE = "ENABLE"; // 水印开关标识

    /**
     * Because SID is the primary key, inserting a second row with an existing sid fails with a
     * constraint error unless the insert uses a conflict strategy such as replace. The other
     * columns carry no constraints.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
            + " ( " + COLUMN_SID + " TEXT PRIMARY KEY, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_SIZE + " INTEGER, " + COLUMN_THUMB_URL + " TEXT, "// thumbnail
            + COLUMN_URL + " TEXT, "
            + COLUMN_APPV + " INTEGER, " + COLUMN_MASK + " INTEGER, "
            + COLUMN_TID + " TEXT, " + COLUMN_RES_PATH + " TEXT, "
            + COLUMN_PIC_THUMB_PATH + " TEXT, "
            + COLUMN_EXTENSION + " BLOB, "
            + COLUMN_CREATE_TIME + " TEXT, " + COLUMN_NEW_ITEM + " INTEGER, "
            + COLUMN_JSN_URL + " TEXT, "
            + COLUMN_LOCAL_INDEX + " INTEGER, "
            + COLUMN_PRIORITY + " INTEGER, "
            + COLUMN_MAIN_FILE + " TEXT, " + COLUMN_OLD_VER + " INTEGER, "
            + COLUMN_CUR_VER + " INTEGER, " + COLUMN_IS_LOCAL_DATA
            + " INTEGER, " + COLUMN_ENABLE + " INTEGER"
            + ")";

    /**
     * FLAG_ONE and FLAG_ZERO are the only two values setNewItem writes into newItem, and isNewItem
     * tests against FLAG_ONE alone.
     */
    public static final int FLAG_ZERO = 0; // 标志0
    public static final int FLAG_ONE = 1; // 标志1
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int DEFAULT_ZERO = 0; // 默认设置0

    private String sid; // 水印ID
    private String name; // 水印名称
    private int size; // 大小
    private String thumbUrl; // 缩略图
    private String url; // 水印包下载的URL地址
    private int appv; // 版本号
    private int mask; // 类型
    private String tid;
    private String resPath; // 文件路径
    private String picThumbPath; // 缩略图路径
    private byte[] extension;
    /**
     * Held as a string so it fits the TEXT column directly. setCreateTime and getCreateTime
     * convert to and from long at the edges.
     */
    private String createTime; // 创建时间
    /**
     * Holds 1 or 0 when set through setNewItem, but a value loaded from the column is kept as
     * stored.
     */
    private int newItem; // 是否显示new标识
    private int localIndex;
    private String jsnUrl;
    private int priority;
    private String mainFile;
    private int oldVer;
    private int curVer;
    private int isLocalData;
    /**
     * Starts at TYPE_ONE (1), so an item built in memory and written without calling setEnable
     * stores 1. loadFromCursor overwrites this default with the stored value.
     */
    private int enable = TYPE_ONE; // 水印开关标识

    @Override
    public void loadFromCursor(Cursor cursor) {
        sid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SID));
        name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME));
        size = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SIZE));
        thumbUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_THUMB_URL));
        url = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL));
        appv = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_APPV));
        mask = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MASK));
        tid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TID));
        resPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RES_PATH));
        picThumbPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PIC_THUMB_PATH));
        createTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CREATE_TIME));
        newItem = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NEW_ITEM));
        jsnUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_JSN_URL));
        localIndex = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LOCAL_INDEX));
        priority = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PRIORITY));
        mainFile = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MAIN_FILE));
        oldVer = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_OLD_VER));
        curVer = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CUR_VER));
        isLocalData = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_LOCAL_DATA));
        enable = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ENABLE));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SID, sid);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_SIZE, size);
        values.put(COLUMN_THUMB_URL, thumbUrl);
        values.put(COLUMN_URL, url);
        values.put(COLUMN_APPV, appv);
        values.put(COLUMN_MASK, mask);
        values.put(COLUMN_TID, tid);
        values.put(COLUMN_RES_PATH, resPath);
        values.put(COLUMN_PIC_THUMB_PATH, picThumbPath);
        values.put(COLUMN_CREATE_TIME, createTime);
        values.put(COLUMN_NEW_ITEM, newItem);
        values.put(COLUMN_JSN_URL, jsnUrl);
        values.put(COLUMN_LOCAL_INDEX, localIndex);
        values.put(COLUMN_PRIORITY, priority);
        values.put(COLUMN_MAIN_FILE, mainFile);
        values.put(COLUMN_OLD_VER, oldVer);
        values.put(COLUMN_CUR_VER, curVer);
        values.put(COLUMN_IS_LOCAL_DATA, isLocalData);
        values.put(COLUMN_ENABLE, enable);
        return values;
    }

    @Override
    public String toString() {
        return "WatermarkItem{" +
                ", sid='" + sid + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", url='" + url + '\'' +
                ", appv=" + appv +
                ", mask=" + mask +
                ", tid='" + tid + '\'' +
                ", resPath='" + resPath + '\'' +
                ", picThumbPath='" + picThumbPath + '\'' +
                ", ext=" + Arrays.toString(extension) +
                ", createTime='" + createTime + '\'' +
                ", newItem=" + newItem +
                ", local_index=" + localIndex +
                ", jsnurl='" + jsnUrl + '\'' +
                ", mainFile='" + mainFile + '\'' +
                ", oldVer=" + oldVer +
                ", curVer=" + curVer +
                ", isLocalData=" + isLocalData +
                ", enableFlag=" + enable +
                ", priority=" + priority +
                '}';
    }

    public String getJsnUrl() {
        return jsnUrl;
    }

    public void setJsnUrl(String jsnUrl) {
        this.jsnUrl = jsnUrl;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setAppv(int appv) {
        this.appv = appv;
    }

    public int getAppv() {
        return appv;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return tid;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public String getResPath() {
        return resPath;
    }

    /**
     * Stores the number as decimal text: setCreateTime(1500L) keeps "1500", and getCreateTime then
     * returns 1500.
     */
    public void setCreateTime(long createTime) {
        this.createTime = String.valueOf(createTime);
    }

    /**
     * A null createTime, as on a fresh item, is read as "0" and yields 0. Text that is not a
     * decimal long, such as an empty string loaded from the column, makes Long.valueOf throw
     * NumberFormatException.
     */
    public long getCreateTime() {
        String time = this.createTime;
        if (this.createTime == null) {
            time = "0";
        }
        return Long.valueOf(time);
    }

    /**
     * Maps true to FLAG_ONE (1) and false to FLAG_ZERO (0), matching the values the INTEGER column
     * is expected to hold.
     */
    public void setNewItem(boolean flag) {
        this.newItem = flag ? FLAG_ONE : FLAG_ZERO;
    }

    /**
     * True only for exactly FLAG_ONE. A loaded value of 2 or -1 therefore reads as not new.
     */
    public boolean isNewItem() {
        return newItem == FLAG_ONE;
    }

    public int getLocalIndex() {
        return localIndex;
    }

    public void setLocalIndex(int localIndex) {
        this.localIndex = localIndex;
    }

    public String getMainFile() {
        return mainFile;
    }

    public void setMainFile(String mainFile) {
        this.mainFile = mainFile;
    }

    public int getOldVer() {
        return oldVer;
    }

    public void setOldVer(int oldVer) {
        this.oldVer = oldVer;
    }

    public int getCurVer() {
        return curVer;
    }

    public void setCurVer(int curVer) {
        this.curVer = curVer;
    }

    public int getIsLocalData() {
        return isLocalData;
    }

    /**
     * Takes the raw int written to IS_LOCAL_DATA. Nothing here limits it to 0 or 1.
     */
    public void setIsLocalData(int isLocalData) {
        this.isLocalData = isLocalData;
    }

    public int getEnable() {
        return enable;
    }

    /**
     * Accepts any int. Only the default of TYPE_ONE is fixed by this class, and any other value is
     * stored and returned as given.
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
