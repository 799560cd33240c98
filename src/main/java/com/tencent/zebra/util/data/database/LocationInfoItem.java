/*
 * Holds one location lookup: a coordinate pair, a start time and a list of LocNameAndType results,
 * mapped to a row of TABLE_LOCATION_INFO. The list is not split into rows; getContentValues turns
 * it into bytes with Util.toByteArray for the LOC_LIST BLOB column, and loadFromCursor rebuilds it
 * with Util.toObjectList. clone(Object) gives a deep copy of any Serializable object by writing it
 * out and reading it back through Java serialization.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.zebra.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:位置信息对象
 */
public class LocationInfoItem implements DatabaseItem, Serializable {

    private static final long serialVersionUID = -6768416705291293056L;
    public static final String TABLE_NAME = "TABLE_LOCATION_INFO";
    public static final String COLUMN_LONGITUDUE = "LONGITUDE";
    public static final String COLUMN_LATITUDE = "LATITUDE";
    public static final String COLUMN_LOC_LIST = "LOC_LIST";
    public static final String COLUMN_STARTTIME = "START_TIME";

    /**
     * LOC_LIST is a BLOB holding the whole serialized list, so changing LocNameAndType's fields or
     * serialVersionUID affects whether stored rows can be read back.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "
	    + TABLE_NAME +" ( "
	    + COLUMN_LONGITUDUE + " DOUBLE, "
	    + COLUMN_LATITUDE + " DOUBLE, "
            + COLUMN_LOC_LIST + " BLOB, "
            + COLUMN_STARTTIME + " LONG)";

    private double longitude = 0;
    private double latitude = 0;
    /**
     * Starts as null until setLocList or loadFromCursor assigns it.
     */
    private List<LocNameAndType> locationList = null;
    private long startTime;

    public void setLongitude(double longitude) {
	this.longitude = longitude;
    }

    public double getLongitude() {
	return this.longitude;
    }

    public void setLatitude(double latitude) {
	this.latitude = latitude;
    }

    public double getLatitude() {
	return this.latitude;
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * show here; passing null throws NullPointerException from the ArrayList constructor.
     */
    public void setLocList(List<LocNameAndType> locationList) {
	this.locationList = new ArrayList<LocNameAndType>(locationList);
    }

    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this item.
     */
    public List<LocNameAndType> getLocList() {
	return this.locationList;
    }

    public void setStartTime(long startTime) {
	this.startTime = startTime;
    }

    public long getStartTime() {
	return this.startTime;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        this.longitude = cursor.getDouble(cursor
                .getColumnIndexOrThrow(COLUMN_LONGITUDUE));
        this.latitude = cursor.getDouble(cursor
                .getColumnIndexOrThrow(COLUMN_LATITUDE));
        // getContentValues writes this column with Util.toByteArray, so the two Util methods must
        // agree on the byte format for a row to load back.
        this.locationList =
                Util.toObjectList(cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_LOC_LIST)));
        this.startTime = cursor.getLong(cursor
                .getColumnIndexOrThrow(COLUMN_STARTTIME));
    }

    @Override
    public ContentValues getContentValues() {
	ContentValues values = new ContentValues();
	values.put(COLUMN_LONGITUDUE, this.longitude);
	values.put(COLUMN_LATITUDE, this.latitude);
	values.put(COLUMN_LOC_LIST, Util.toByteArray(this.locationList));
	values.put(COLUMN_STARTTIME, this.startTime);
	return values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LocationInfoItem: ");
        sb.append(this.longitude).append(" ");
        sb.append(this.latitude).append(" ");
        sb.append(this.locationList).append(" ");
        sb.append(this.startTime);
        return sb.toString();
    }
	
	/**
	 * Takes its argument and does not override Object.clone; it copies obj, not this item.
	 * Example: passing a LocationInfoItem gives a new item with its own list and its own
	 * LocNameAndType objects. If obj is null it returns null at once.
	 */
	public Object clone(Object obj) throws CloneNotSupportedException {
		Object clone = null;
		if (obj == null) {
		    return null;
		}
		try {
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					byteOutputStream);
			objectOutputStream.writeObject(obj);
			objectOutputStream.close();
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
					byteOutputStream.toByteArray());
			ObjectInputStream objectInputStream = new ObjectInputStream(
					byteInputStream);
			clone = objectInputStream.readObject();
			objectInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return clone;
	}
}
