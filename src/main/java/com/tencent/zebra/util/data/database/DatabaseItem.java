/*
 * Contract for row objects: fill fields from a cursor row, and produce column values for writing.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public interface DatabaseItem {

    public abstract void loadFromCursor(Cursor cursor);

    public abstract ContentValues getContentValues();
}
