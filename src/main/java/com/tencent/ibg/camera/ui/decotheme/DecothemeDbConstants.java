/*
 * Holds the database file name, the table and column names for the theme and item tables, and the
 * CREATE TABLE statements built from them, so the helper and its queries share one set of names.
 */
package com.tencent.ibg.camera.ui.decotheme;

public class DecothemeDbConstants
{
	public static final String	DB_NAME							= "WeChatCameraDb.db";

	public static final String	THEME_TABLE						= "decotheme_infos";
	public static final String	THEME_COLUMN_ID					= "_id";
	public static final String	THEME_COLUMN_CATEGORY			= "category";
	public static final String	THEME_COLUMN_NAME				= "name";
	public static final String	THEME_COLUMN_DESC				= "desc";
	public static final String	THEME_COLUMN_IS_FOLD			= "is_fold";

	public static final String	ITEM_TABLE						= "decotheme_item_infos";
	public static final String	ITEM_COLUMN_ID					= "_id";
	public static final String	ITEM_COLUMN_THEME_ID			= "theme_id";
	public static final String	ITEM_COLUMN_CATEGORY			= "category";
	public static final String	ITEM_COLUMN_NAME				= "name";
	public static final String	ITEM_COLUMN_PATH				= "path";
	public static final String	ITEM_COLUMN_UPDATETIME			= "updatetime";

	/**
	 * The _id column is an autoincrementing integer key. is_fold is a plain integer that the
	 * helper reads back as true when it is greater than zero.
	 */
	public static final String	CREATE_THEME_TABLE_SQL			= "create table " + THEME_TABLE + " (" + THEME_COLUMN_ID + " integer primary key autoincrement, " + THEME_COLUMN_CATEGORY + " varchar(30),"
			+ THEME_COLUMN_NAME + " varchar(30)," + THEME_COLUMN_DESC + " varchar(50)," + THEME_COLUMN_IS_FOLD + " integer);";
	/**
	 * theme_id is a plain integer with no foreign-key constraint, so deleting a theme leaves its
	 * items in place. updatetime is filled with milliseconds only by insertItem.
	 */
	public static final String	CREATE_ITEM_TABLE_SQL			= "create table " + ITEM_TABLE + " (" + ITEM_COLUMN_ID + " integer primary key autoincrement," + ITEM_COLUMN_THEME_ID + " integer,"
			+ ITEM_COLUMN_CATEGORY + " varchar(30)," + ITEM_COLUMN_NAME + " varchar(30)," + ITEM_COLUMN_PATH + " varchar(200)," + ITEM_COLUMN_UPDATETIME + " integer);";
}
