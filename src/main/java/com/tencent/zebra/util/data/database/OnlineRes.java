/*
 * Stores one online resource record (sid, key name, content and file, all text) and maps it to a
 * row of the online_res table. getContentValues turns the four fields into column values for a
 * write, and loadFromCursor reads them back by column name from the cursor's current row.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class OnlineRes implements DatabaseItem {
    
    public static final String TABLE_NAME = "online_res";
    
    public static final String COLUMN_SID = "sid";
    public static final String COLUMN_KEYNAME = "keyname";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_FILE = "file";
    
    /**
     * No primary key or unique constraint, so two rows with the same sid can coexist; callers must
     * delete or update to keep one per resource.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ( "
            + COLUMN_SID + " TEXT, "
            + COLUMN_KEYNAME + " TEXT, "
            + COLUMN_CONTENT + " TEXT, "
            + COLUMN_FILE + " TEXT "
            + " ) ";
    
    public String sid;
    /**
     * The field is keyName but the column is the lowercase keyname, and every lookup goes through
     * COLUMN_KEYNAME.
     */
    public String keyName;
    public String content;
    public String file;
    
    /**
     * Requires the cursor to sit on a row, and getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is missing from the projection.
     */
    @Override
    public void loadFromCursor(Cursor cursor) {
        this.sid = cursor.getString(cursor
                .getColumnIndexOrThrow(COLUMN_SID));
        this.keyName = cursor.getString(cursor
                .getColumnIndexOrThrow(COLUMN_KEYNAME));
        this.content = cursor.getString(cursor
                .getColumnIndexOrThrow(COLUMN_CONTENT));
        this.file = cursor.getString(cursor
                .getColumnIndexOrThrow(COLUMN_FILE));
    }

    /**
     * Null fields are stored as SQL NULL, and loadFromCursor reads them back as null strings.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SID, this.sid);
        values.put(COLUMN_KEYNAME, this.keyName);
        values.put(COLUMN_CONTENT, this.content);
        values.put(COLUMN_FILE, this.file);
        return values;
    }

    /**
     * The label keyname matches the column name, not the field name.
     */
    @Override
    public String toString() {
        return "OnlineRes{" +
                "sid='" + sid + '\'' +
                ", keyname='" + keyName + '\'' +
                ", content='" + content + '\'' +
                ", file='" + file + '\'' +
                '}';
    }

}
