/*
 * Keeps one used location (name, type, coordinates, update time, POI id and country) and maps it
 * to and from a row of TABLE_USED_LOCATION. getContentValues builds the values for an insert or
 * update. loadFromCursor reads the same seven columns back by name, so column order in the table
 * does not matter. It is also Serializable, which lets LocationInfoItem store a list of these
 * inside a BLOB.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * 功能描述:地理位置信息类
 */
public class LocNameAndType implements DatabaseItem, Serializable {
	private static final long serialVersionUID = 5684349829539258542L;
	
	/**
	 * Used together with SQL_CREATE_TABLE, so the name and the columns below must match what
	 * getContentValues writes.
	 */
	public static final String TABLE_NAME = "TABLE_USED_LOCATION";
    
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_TYPE = "TYPE";
	public static final String COLUMN_LONGITUDE = "LONGITUDE";
	public static final String COLUMN_LATITUDE = "LATITUDE";
	public static final String COLUMN_UPDATE_TIME = "UPDATE_TIME";
	public static final String COLUMN_POI_ID = "POI_ID";
	public static final String COLUMN_COUNTRY_NAME = "COUNTRY_NAME";

    /**
     * The table has no primary key or unique constraint, so inserting the same location twice
     * stores two rows; coordinates are DOUBLE and the update time is LONG.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +" ( "
                                                    + COLUMN_NAME + " TEXT, "
                                                    + COLUMN_TYPE + " TEXT, "
                                                    + COLUMN_LONGITUDE + " DOUBLE, "
                                                    + COLUMN_LATITUDE + " DOUBLE,"
                                                    + COLUMN_UPDATE_TIME +" LONG, "
                                                    + COLUMN_POI_ID + " TEXT, "
                                                    + COLUMN_COUNTRY_NAME + " TEXT"
                                                    + " )";
	
    
	
    /**
     * id, dataType and provinceName have no column: getContentValues skips them and loadFromCursor
     * leaves them untouched, so they survive Java serialization but not a database round trip.
     */
    public int id;
    public String name;
    public String type;
    public int dataType;
    public double longitude;
    public double latitude;
    public String provinceName;
    public String countryName;
    public String poiId;

	/**
	 * Private with accessors, unlike the public fields; it is the only time value and is written
	 * to UPDATE_TIME.
	 */
	private long updateTime;

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getUpdateTime(){
		return this.updateTime ;
	}

	/**
	 * The cursor must already sit on a row; getColumnIndexOrThrow throws IllegalArgumentException
	 * if any of the seven columns is missing from the query projection.
	 */
	@Override
	public void loadFromCursor(Cursor cursor) {
        this.name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME));
        this.type = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TYPE));
        this.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_LONGITUDE));
        this.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_LATITUDE));
        this.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_UPDATE_TIME));
        this.countryName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COUNTRY_NAME));
        this.poiId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_POI_ID));
	}

	/**
	 * Keys are the column constants, so the result can go straight to an insert or update on
	 * TABLE_NAME; a null name, type, country or POI id is stored as SQL NULL.
	 */
	@Override
	public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, this.name);
        values.put(COLUMN_TYPE, this.type);
        values.put(COLUMN_LONGITUDE, this.longitude);
        values.put(COLUMN_LATITUDE, this.latitude);
        values.put(COLUMN_UPDATE_TIME, this.updateTime);
        values.put(COLUMN_COUNTRY_NAME,this.countryName);
        values.put(COLUMN_POI_ID,this.poiId);
        return values;
	}

	

	/**
	 * Prints every field, including the ones that are not persisted, which helps tell a loaded row
	 * from a freshly built object.
	 */
	@Override
    public String toString() {
		 StringBuilder sb = new StringBuilder();  
	        sb.append("LocNameAndType")
	        .append("{")   
	        .append("id=").append(id)
	        .append(", name='").append(name).append('\'')
	        .append(", type='").append(type).append('\'')
	        .append(", dataType=").append(dataType)
	        .append(", longitude=").append(longitude)
	        .append(", latitude=").append(latitude)
	        .append(", updateTime=").append(updateTime)
	        .append(", provinceName='").append(provinceName).append('\'')
	        .append(", countryName='").append(countryName).append('\'')
	        .append(", poiId='").append(poiId).append('\'')
	        .append('}');   
	        return sb.toString();
	    }
}
