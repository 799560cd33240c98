/*
 * Stores themes as DecoItem rows and their items as DownloadInfo rows in one SQLite file, behind a
 * single lazily created instance. Every public data method is synchronized on that instance: it
 * opens the database, runs one statement or transaction, then closes the database in a finally
 * block, so no connection stays open between calls. These methods print errors and swallow them,
 * so lists come back partly filled or empty, counts as 0, deletes as -1 and checks as false. Items
 * are tied to a theme only by the theme_id value, which is written from DownloadInfo.endTime.
 */
package com.tencent.ibg.camera.ui.decotheme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.ibg.camera.model.DecoItem;
import com.tencent.ibg.camera.model.DownloadInfo;

import java.util.ArrayList;

public class DecothemeDbHelper extends SQLiteOpenHelper
{
	private static final int	DB_VERSION_1	= 1;
	private static final int	DB_VERSION_2	= 2;

	/**
	 * Passed to SQLiteOpenHelper. onUpgrade runs only when a stored file carries a lower version
	 * than this value.
	 */
	private static final int	DB_VERSION		= DB_VERSION_1;

	private static DecothemeDbHelper INSTANCE		= null;
	/**
	 * Guards the check-then-create in getInstance, so concurrent first callers still end up
	 * sharing one helper.
	 */
	private static Object		LOCK			= new Object();

	private static final String	DB_NAME_PREFIX	= "WeChatCameraDb";

	public static DecothemeDbHelper getInstance(Context context)
	{
		synchronized (LOCK)
		{
			if (INSTANCE != null)
			{
				return INSTANCE;
			}
			else
			{
				// The helper keeps the application context, so the singleton holds no reference to
				// a short-lived caller context.
				INSTANCE = new DecothemeDbHelper(context.getApplicationContext());
				return INSTANCE;
			}
		}
	}

	private DecothemeDbHelper(Context context)
	{
		// A null cursor factory means the default cursors are used.
		super(context, DecothemeDbConstants.DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs only when the file has no schema yet. Both tables are created with updatetime already
	 * present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(DecothemeDbConstants.CREATE_THEME_TABLE_SQL);
		db.execSQL(DecothemeDbConstants.CREATE_ITEM_TABLE_SQL);
	}

	/**
	 * Looks the name up in sqlite_master and returns true if a row comes back. The cursor is
	 * closed even when the query throws, but the database stays open because the caller owns it.
	 */
	public boolean tableExists(SQLiteDatabase db, String tableName)
	{
		Cursor cursor = null;

		try
		{
			cursor = db.rawQuery("select 1 from sqlite_master where type='table' and name=?;", new String[] { tableName });
			return cursor.moveToNext();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Adds updatetime only to stores moving up from version 1. The existence check keeps the
		// ALTER from failing when the item table is absent.
		if (oldVersion == DB_VERSION_1)
		{
			if (tableExists(db, DecothemeDbConstants.ITEM_TABLE))
			{
				db.execSQL("ALTER TABLE " + DecothemeDbConstants.ITEM_TABLE + " ADD COLUMN " + DecothemeDbConstants.ITEM_COLUMN_UPDATETIME + " INTEGER ");
			}
		}
	}

	/**
	 * Pairs columns with fields as follows: category to name, name to thumbnailPath, desc to
	 * packagePath, and is_fold to visible. insertTheme writes the same pairing, so the two methods
	 * must change together.
	 */
	private DecoItem cursorToTheme(Cursor cursor)
	{
		DecoItem theme = new DecoItem();
		theme.id = cursor.getInt(cursor.getColumnIndex(DecothemeDbConstants.THEME_COLUMN_ID));
		theme.name = cursor.getString(cursor.getColumnIndex(DecothemeDbConstants.THEME_COLUMN_CATEGORY));
		theme.thumbnailPath = cursor.getString(cursor.getColumnIndex(DecothemeDbConstants.THEME_COLUMN_NAME));
		theme.packagePath = cursor.getString(cursor.getColumnIndex(DecothemeDbConstants.THEME_COLUMN_DESC));
		theme.visible = cursor.getInt(cursor.getColumnIndex(DecothemeDbConstants.THEME_COLUMN_IS_FOLD)) > 0;
		return theme;
	}

	/**
	 * Pairs _id with startTime, theme_id with endTime, name with localPath, category with url and
	 * path with md5. updatetime is not read. insertItem and insertItems write the inverse pairing.
	 */
	private DownloadInfo cursorToItem(Cursor cursor)
	{
		DownloadInfo item = new DownloadInfo();
		item.startTime = cursor.getInt(cursor.getColumnIndex(DecothemeDbConstants.ITEM_COLUMN_ID));
		item.endTime = cursor.getInt(cursor.getColumnIndex(DecothemeDbConstants.ITEM_COLUMN_THEME_ID));
		item.localPath = cursor.getString(cursor.getColumnIndex(DecothemeDbConstants.ITEM_COLUMN_NAME));
		item.url = cursor.getString(cursor.getColumnIndex(DecothemeDbConstants.ITEM_COLUMN_CATEGORY));
		item.md5  = cursor.getString(cursor.getColumnIndex(DecothemeDbConstants.ITEM_COLUMN_PATH));
		return item;
	}

	/**
	 * 获取全部主题
	 */
	public synchronized ArrayList<DecoItem> getAllThemes()
	{
		ArrayList<DecoItem> themes = new ArrayList<DecoItem>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.query(DecothemeDbConstants.THEME_TABLE, null, null, null, null, null, null);
			// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				themes.add(cursorToTheme(cursor));
				cursor.moveToNext();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return themes;
	}

	/**
	 * 获取某类主题
	 */
	public synchronized ArrayList<DecoItem> getThemesByCategory(String category)
	{
		ArrayList<DecoItem> themes = new ArrayList<DecoItem>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		try
		{
			// Matches the category column, which insertTheme fills from DecoItem.name.
			cursor = db.query(DecothemeDbConstants.THEME_TABLE, null, DecothemeDbConstants.THEME_COLUMN_CATEGORY + "=?", new String[] { category }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				themes.add(cursorToTheme(cursor));
				cursor.moveToNext();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return themes;
	}

	/**
	 * 获取主题总数量
	 */
	public synchronized int getThemeCount()
	{
		int count = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		try
		{
			// Counts by fetching every row and taking the cursor's row count. On error the count
			// stays 0.
			cursor = db.query(DecothemeDbConstants.THEME_TABLE, null, null, null, null, null, null);
			cursor.moveToFirst();
			count = cursor.getCount();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 删除历史记录
	 */
	public synchronized int deleteHistoryThemes()
	{
		int num = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			// Removes themes whose category column, filled from DecoItem.name, equals "History".
			// Returns the number of rows removed, or -1 on error.
			num = db.delete(DecothemeDbConstants.THEME_TABLE, DecothemeDbConstants.THEME_COLUMN_CATEGORY + "=?", new String[] { "History" });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return num;
	}

	/**
	 * 添加某个主题
	 */
	public synchronized long insertTheme(DecoItem theme)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DecothemeDbConstants.THEME_COLUMN_CATEGORY, theme.name);
		values.put(DecothemeDbConstants.THEME_COLUMN_NAME, theme.thumbnailPath);
		values.put(DecothemeDbConstants.THEME_COLUMN_DESC, theme.packagePath);
		// The boolean is stored as 1 or 0, which cursorToTheme turns back into a boolean with a
		// test for greater than zero.
		values.put(DecothemeDbConstants.THEME_COLUMN_IS_FOLD, theme.visible);
		long rowId = -1;
		try
		{
			// insert returns the new _id, or -1 when the row is rejected. rowId also stays -1 if
			// an exception is caught.
			rowId = db.insert(DecothemeDbConstants.THEME_TABLE, null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return rowId;
	}

	/**
	 * 添加Item列表
	 */
	public synchronized void insertItems(ArrayList<DownloadInfo> items)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			// All rows commit together. An empty list commits an empty transaction.
			db.beginTransaction();
			for (int i = 0; i < items.size(); i++)
			{
				DownloadInfo item = items.get(i);
				ContentValues values = new ContentValues();
				// No updatetime is written here, so these rows hold NULL there. getItemsByTheme
				// therefore sorts them last, and deleteOldestItemsByCategory never selects them,
				// because min() skips NULLs.
				values.put(DecothemeDbConstants.ITEM_COLUMN_CATEGORY, item.url);
				values.put(DecothemeDbConstants.ITEM_COLUMN_THEME_ID, item.endTime);
				values.put(DecothemeDbConstants.ITEM_COLUMN_NAME, item.localPath);
				values.put(DecothemeDbConstants.ITEM_COLUMN_PATH, item.md5);
				db.insert(DecothemeDbConstants.ITEM_TABLE, null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
	}

	/**
	 * 添加某个Item
	 */
	public synchronized boolean insertItem(DownloadInfo item)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DecothemeDbConstants.ITEM_COLUMN_CATEGORY, item.url);
		values.put(DecothemeDbConstants.ITEM_COLUMN_THEME_ID, item.endTime);
		values.put(DecothemeDbConstants.ITEM_COLUMN_NAME, item.localPath);
		values.put(DecothemeDbConstants.ITEM_COLUMN_PATH, item.md5);
		// Wall-clock milliseconds. Later ordering and oldest-item deletion depend on this value.
		values.put(DecothemeDbConstants.ITEM_COLUMN_UPDATETIME, System.currentTimeMillis());
		long rowId = -1;
		try
		{
			rowId = db.insert(DecothemeDbConstants.ITEM_TABLE, null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		// True only when insert produced a row id.
		return rowId != -1;
	}

	/**
	 * 获取某个主题下的Item列表
	 */
	public synchronized ArrayList<DownloadInfo> getItemsByTheme(long themeId)
	{
		Cursor cursor = null;
		ArrayList<DownloadInfo> items = new ArrayList<DownloadInfo>();
		SQLiteDatabase db = this.getReadableDatabase();
		try
		{
			// themeId is bound as text, but theme_id has integer affinity, so SQLite compares the
			// two as numbers. Newest updatetime comes first, and NULL updatetime rows come last.
			cursor = db.query(DecothemeDbConstants.ITEM_TABLE, null, DecothemeDbConstants.ITEM_COLUMN_THEME_ID + "=?", new String[] { themeId + "" }, null, null,
					DecothemeDbConstants.ITEM_COLUMN_UPDATETIME + " DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				items.add(cursorToItem(cursor));
				cursor.moveToNext();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * 判断某个Item是否存在
	 */
	public synchronized boolean hasItem(String category, long themeId, String url)
	{
		Cursor cursor = null;
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			// A row counts only if all three values match. The url argument is compared against
			// the path column, which the insert methods fill from DownloadInfo.md5.
			cursor = db.query(DecothemeDbConstants.ITEM_TABLE, null, DecothemeDbConstants.ITEM_COLUMN_CATEGORY + "=? and " + DecothemeDbConstants.ITEM_COLUMN_THEME_ID
					+ "=? and " + DecothemeDbConstants.ITEM_COLUMN_PATH + "=?", new String[] { category, themeId + "", url }, null, null, null);
			cursor.moveToFirst();
			count = cursor.getCount();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return count > 0;
	}

	/**
	 * 获得某个分类的Item数量
	 */
	public synchronized int getItemCountByCategory(String category)
	{
		Cursor cursor = null;
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			// Counts by row fetch, the same way as getThemeCount. Returns 0 on error.
			cursor = db.query(DecothemeDbConstants.ITEM_TABLE, null, DecothemeDbConstants.ITEM_COLUMN_CATEGORY + "=?", new String[] { category }, null, null, null);
			cursor.moveToFirst();
			count = cursor.getCount();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 删除某个分类下更新时间最早的Item
	 */
	public synchronized int deleteOldestItemsByCategory(String category)
	{
		int num = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			// Deletes every row that ties the category's smallest updatetime. For example, with
			// times 100, 100 and 250, both rows at 100 go and the result is 2. If every time in
			// the category is NULL, min gives NULL, nothing matches, and the result is 0.
			num = db.delete(DecothemeDbConstants.ITEM_TABLE, DecothemeDbConstants.ITEM_COLUMN_CATEGORY + "=? and " + DecothemeDbConstants.ITEM_COLUMN_UPDATETIME + "= (SELECT min("
					+ DecothemeDbConstants.ITEM_COLUMN_UPDATETIME + ") FROM " + DecothemeDbConstants.ITEM_TABLE + " WHERE " + DecothemeDbConstants.ITEM_COLUMN_CATEGORY + "=?)",
					new String[] { category, category });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return num;
	}

	/**
	 * 删除历史记录
	 */
	public synchronized int deleteHistoryItems()
	{
		int num = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			// Item counterpart of deleteHistoryThemes. It matches the category column, which is
			// filled from DownloadInfo.url.
			num = db.delete(DecothemeDbConstants.ITEM_TABLE, DecothemeDbConstants.ITEM_COLUMN_CATEGORY + "=?", new String[] { "History" });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return num;
	}

	/**
	 * 更新某个Item的更新时间
	 */
	public synchronized boolean updateItemTime(String category, long themeId, String url, long updateTime)
	{
		int num = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			ContentValues values = new ContentValues();
			values.put(DecothemeDbConstants.ITEM_COLUMN_UPDATETIME, updateTime);
			// Uses the same three-column match as hasItem. Returns true when at least one row was
			// updated, and false when none matched or an error occurred.
			num = db.update(DecothemeDbConstants.ITEM_TABLE, values, DecothemeDbConstants.ITEM_COLUMN_CATEGORY + "=? and " + DecothemeDbConstants.ITEM_COLUMN_THEME_ID
					+ "=? and " + DecothemeDbConstants.ITEM_COLUMN_PATH + "=?", new String[] { category, themeId + "", url });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return num > 0;
	}
}
