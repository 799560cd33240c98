/*
 * Keeps an ordered list of filter names in a single SQLite table, each row holding an id, a name
 * and a position. The inner SQLiteOpenHelper creates or rebuilds the table, and the constructor
 * opens a writable database that every other method shares until close. getAll returns rows by
 * ascending position, save either appends a name after the highest position or moves an existing
 * row, and saveAll replaces the whole list with positions 1..n. FilterRecord is the plain holder
 * passed in and out.
 */
package com.valtetor.filter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Vector;

public class FilterPreferenceStore {
	/**
	 * Raising this makes onUpgrade drop the table and recreate it empty, discarding the stored
	 * order.
	 */
	private static final int DB_VERSION = 2;
	private static final String DB_NAME = "filters_1.db";
	private static final String TABLE_NAME = "table_prefer_filters";
	public static final String ID_COLUMN = "_id";
	private static final String NAME_COLUMN = "name";
	private static final String POSITION_COLUMN = "position";

	private final Context context;
	private DbHelper dbHelper;

	private SQLiteDatabase database;
	/**
	 * Becomes true only when onCreate runs, which happens while the constructor opens a new or
	 * upgraded database.
	 */
	public boolean created = false;

	/**
	 * Inner class so onCreate can set the outer created flag.
	 */
	private class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID_COLUMN + " INTEGER PRIMARY KEY," + NAME_COLUMN
					+ " TEXT," + POSITION_COLUMN + " INTEGER" + ");");

			created = true;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrades do not migrate rows; the table is dropped and rebuilt through onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	public FilterPreferenceStore(Context context) {
		this.context = context;
		this.dbHelper = new DbHelper(this.context);

		// The database is opened here once, so onCreate or onUpgrade run during construction and
		// all later queries use this handle.
		database = this.dbHelper.getWritableDatabase();
	}

	/**
	 * After close the database handle must not be used again.
	 */
	public void close() {
		dbHelper.close();
	}

	public boolean deleteByName(String name) {
		// String.valueOf turns a null name into the text "null", which then matches only rows
		// literally named that. Returns true when at least one row was removed, including
		// duplicates.
		int count = database.delete(TABLE_NAME, NAME_COLUMN + "=?", new String[] { String.valueOf(name) });

		return count > 0;
	}

	/**
	 * Drops and recreates the table directly, so onCreate does not run and created is not changed.
	 */
	public void resetTable() {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		database.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID_COLUMN + " INTEGER PRIMARY KEY," + NAME_COLUMN
				+ " TEXT," + POSITION_COLUMN + " INTEGER" + ");");
	}

	/**
	 * Rows come back sorted by position; an empty table gives an empty list because moveToFirst
	 * leaves the cursor after the last row.
	 */
	public ArrayList<FilterRecord> getAll() {

		Cursor cursor = database.query(TABLE_NAME, new String[] { ID_COLUMN, NAME_COLUMN, POSITION_COLUMN }, null,
				null, null, null, POSITION_COLUMN + " ASC");

		ArrayList<FilterRecord> list = new ArrayList<FilterRecord>();

		if (cursor != null) {
			int id = cursor.getColumnIndex(ID_COLUMN);
			int name = cursor.getColumnIndex(NAME_COLUMN);
			int position = cursor.getColumnIndex(POSITION_COLUMN);

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				FilterRecord record = new FilterRecord();
				list.add(record);

				record.id = cursor.getInt(id);
				record.name = cursor.getString(name);
				record.position = cursor.getInt(position);

				cursor.moveToNext();
			}

			cursor.close();
		}

		return list;
	}

	// return null if not exist
	public FilterRecord findByName(String name) {
		// If the same name appears more than once, the row with the lowest position is returned.
		Cursor cursor = database.query(TABLE_NAME, new String[] { ID_COLUMN, NAME_COLUMN, POSITION_COLUMN },
				NAME_COLUMN + "=?", new String[] { String.valueOf(name) }, null, null, POSITION_COLUMN + " ASC");

		FilterRecord record = null;
		if (cursor != null && cursor.moveToFirst()) {
			record = new FilterRecord();
			record.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
			record.name = cursor.getString(cursor.getColumnIndex(NAME_COLUMN));
			record.position = cursor.getInt(cursor.getColumnIndex(POSITION_COLUMN));
		}

		if (cursor != null)
			cursor.close();

		return record;
	}

	/**
	 * Position -1 makes save append the filter after the current highest position.
	 */
	public FilterRecord insertFilter(BaseFilter filter) {
		FilterRecord record = new FilterRecord();

		record.name = filter.getName();
		// Any value at or below 0 has the same effect.
		record.position = -1;

		this.save(record);

		return record;
	}

	/**
	 * A position of 0 or less is treated the same as insertFilter and appended.
	 */
	public FilterRecord insertFilterAt(BaseFilter filter, int position) {
		FilterRecord record = new FilterRecord();

		record.name = filter.getName();
		record.position = position;

		this.save(record);

		return record;
	}

	/**
	 * Deletes every row and inserts the vector in order with positions 1, 2, 3..., all in one
	 * transaction so readers never see a half-written list.
	 */
	public void saveAll(Vector<BaseFilter> vector) {
		database.beginTransaction();
		database.delete(TABLE_NAME, null, null);

		for (int i = 0; i < vector.size(); ++i) {
			ContentValues values = new ContentValues();
			values.put(NAME_COLUMN, vector.get(i).getName());
			values.put(POSITION_COLUMN, i + 1);
			database.insert(TABLE_NAME, null, values);
		}

		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void save(FilterRecord record) {
		int position = record.position;
		// Only positive positions are kept as given.
		if (position <= 0) {
			// no position given: append after the highest stored position
			position = -1;
			// Sorted descending so the first row holds the highest position; with an empty table
			// position stays -1 and the new row gets 0. With a highest position of 5 the record
			// gets 6.
			Cursor cursor = database.query(TABLE_NAME, new String[] { NAME_COLUMN, POSITION_COLUMN }, null, null, null,
					null, POSITION_COLUMN + " DESC");
			if (cursor != null && cursor.moveToFirst()) {
				position = cursor.getInt(cursor.getColumnIndex(POSITION_COLUMN));
			}

			if (cursor != null)
				cursor.close();

			position += 1;
			// The computed position is written back so the caller sees where the record landed.
			record.position = position;
		}

		// Saving a name that already exists moves it instead of adding a second row.
		FilterRecord exist = this.findByName(record.name);

		if (exist == null) {
			ContentValues values = new ContentValues();
			values.put(NAME_COLUMN, record.name);
			values.put(POSITION_COLUMN, position);

			// On insert record.id is not filled in and stays at its previous value.
			database.insert(TABLE_NAME, null, values);
		} else {
			ContentValues values = new ContentValues();
			values.put(NAME_COLUMN, exist.name);
			values.put(POSITION_COLUMN, position);

			// The update keeps the stored name and changes only the position of the row found by
			// findByName.
			database.update(TABLE_NAME, values, ID_COLUMN + "=" + exist.id, null);
		}

	}

	/**
	 * Plain data holder filled by getAll and findByName; fields are package-private.
	 */
	public static class FilterRecord {
		int id;
		String name;
		int position;
	}
}
