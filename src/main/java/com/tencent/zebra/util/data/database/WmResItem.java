/*
 * Holds one watermark-resource row: a watermark id, an encryption flag, a version and an XML
 * resource URL. SQLite has no boolean type, so getContentValues writes the flag as 1 or 0 into an
 * INTEGER column and loadFromCursor turns it back into a boolean. The other three fields move by
 * column name unchanged.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class WmResItem implements DatabaseItem {
    public static final String TABLE_NAME = "TABLE_WM_RES_ITEM";
    public static final String COLUMN_WM_ID = "WM_ID";
    public static final String COLUMN_IS_ENCRYPT = "IS_ENCRYPT";
    public static final String COLUMN_VERSION = "VERSION";
    public static final String COLUMN_XML_RES_URL = "XML_RES_URL";

    /**
     * No key constraint is declared, so nothing in the table stops several resource rows from
     * sharing one watermark id.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
            + " ( " + COLUMN_WM_ID + " TEXT, " + COLUMN_IS_ENCRYPT + " INTEGER, "
            + COLUMN_VERSION + " INTEGER, " + COLUMN_XML_RES_URL + " TEXT)";

    private String wmId;
    private boolean isEncrypt;
    private int version;
    private String xmlResUrl;

    public final String getWmId() {
        return wmId;
    }

    public final void setWmId(String wmId) {
        this.wmId = wmId;
    }
    
    public final boolean isEncrypt() {
        return isEncrypt;
    }
    
    public final void setEncrypt(boolean encrypt) {
        this.isEncrypt = encrypt;
    }
    
    public final int getVersion() {
        return version;
    }
    
    public final void setVersion(int version) {
        this.version = version;
    }
    
    public final String getXmlResUrl() {
        return xmlResUrl;
    }
    
    public final void setXmlResUrl(String xmlResUrl) {
        this.xmlResUrl = xmlResUrl;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        wmId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WM_ID));
        // Only a stored value of exactly 1 becomes true. Stored values 0, 2 and -1 all read as
        // false.
        isEncrypt = (cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_ENCRYPT)) == 1);
        version = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_VERSION));
        xmlResUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_XML_RES_URL));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_WM_ID, wmId);
        // Writes true as 1 and false as 0, the only two values this class ever stores, so a row
        // written here reads back as the same boolean.
        values.put(COLUMN_IS_ENCRYPT, isEncrypt ? 1 : 0);
        values.put(COLUMN_VERSION, version);
        values.put(COLUMN_XML_RES_URL, xmlResUrl);
        return values;
    }
}
