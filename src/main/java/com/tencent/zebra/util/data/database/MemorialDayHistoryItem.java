/*
 * Holds one memorial day the user added, as a name, a date string and an update time, and maps it
 * to a row of TABLE_MEMORIALDAY_HIS. getContentValues produces the three column values for a
 * write, and loadFromCursor reads the same three columns back by name.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 功能：用户添加纪念日记录
 */
public class MemorialDayHistoryItem implements DatabaseItem {
    
    public static final String TABLE_NAME = "TABLE_MEMORIALDAY_HIS";
    
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DATE = "DATE";
    public static final String COLUMN_UPDATE_TIME = "UPDATE_TIME";
    

    // 用户添加纪念日记录
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "
	    + TABLE_NAME + " ( "
	    + COLUMN_NAME + " TEXT , "
	    + COLUMN_DATE + " TEXT , "
	    + COLUMN_UPDATE_TIME + " LONG)"; 

    /**
     * The date is stored as TEXT exactly as given; this class applies no format to it.
     */
    public String name;
    public String date;
    /**
     * Written to a LONG column, so it round-trips as a long through getLong.
     */
    public long updateTime;

    /**
     * The cursor must be positioned on a row; a missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    @Override
    public void loadFromCursor(Cursor cursor) {
        this.name = cursor.getString(cursor
                .getColumnIndexOrThrow(COLUMN_NAME));
        this.date = cursor.getString(cursor
                .getColumnIndexOrThrow(COLUMN_DATE));
        
        this.updateTime = cursor.getLong(cursor.
                getColumnIndexOrThrow(COLUMN_UPDATE_TIME));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, this.name);
        values.put(COLUMN_DATE, this.date);
        values.put(COLUMN_UPDATE_TIME, this.updateTime);
        return values;
    }

    /**
     * Space-separated output, so a null name or date prints as the word null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MemorialDayHistoryItem: ");
        sb.append(this.name).append(" ");
        sb.append(this.date).append(" ");
        sb.append(this.updateTime);
        return sb.toString();
    }
}
