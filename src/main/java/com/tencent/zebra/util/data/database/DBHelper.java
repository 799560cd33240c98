/*
 * Keeps one shared SQLite database, "water_mark_database" at schema version 7, and offers general
 * query, insert, update and delete helpers plus writes for the watermark type, watermark item,
 * weather and ad tables. setContext has to be called before the first getDatabase, because the
 * open helper is built lazily from the stored context and then cached until closeDatabase. Public
 * writes always fetch the database through getDatabase. The nested open helper's onUpgrade works
 * only on the database it is given: it adds columns, turns encrypted .wmcx data files into .wmc
 * files and maps old ids to new ones through OldDataUtil.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.zebra.util.OldDataUtil;
import com.tencent.zebra.util.Tea;
import com.tencent.zebra.util.json.JsonUtil;
import com.tencent.zebra.util.log.FileLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBHelper {

    private static final String TAG = "DBHelper";

    /**
     * From DB_VERSION_3 on, the suffix differs from the value (5, 6, 7), so onUpgrade's
     * comparisons are against those numbers.
     */
    private static final int DB_VERSION_1 = 1;
    private static final int DB_VERSION_2 = 2;
    private static final int DB_VERSION_3 = 5;
    private static final int DB_VERSION_4 = 6;
    private static final int DB_VERSION_5 = 7;

    /**
     * Handed to SQLiteOpenHelper; a database stored with a lower number runs onUpgrade on its next
     * open.
     */
    private static final int DB_VERSION = DB_VERSION_5;
    private static final String DB_NAME = "water_mark_database";

    /**
     * release sets this to null, so the next getInstance builds a fresh object with no context and
     * no helper.
     */
    private static DBHelper instance;

    /**
     * Null until the first getDatabase, after closeDatabase, and when the helper's constructor
     * threw in openConnection.
     */
    private DatabaseOpenHelper openHelper;
    private Context context;

    /**
     * Creation is checked again under the class lock, so threads racing past the first null check
     * still build one object; the inner synchronized takes the same monitor again.
     */
    public static DBHelper getInstance() {

        if (instance == null) {

            synchronized (DBHelper.class) {

                if (instance == null) {

                    synchronized (DBHelper.class) {
                        instance = new DBHelper();
                    }
                }
            }
        }

        return instance;
    }

    /**
     * Read only when the helper is next created, so a new context has no effect on a connection
     * that is already open.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Leaves openHelper as it is; only closeDatabase closes the connection.
     */
    public void release() {
        context = null;
        instance = null;
    }

    /**
     * The lock on this object stops two threads from each creating a helper. getWritableDatabase
     * opens or creates the file and, on the first open of an older file, runs onUpgrade before
     * returning. If openConnection failed, openHelper is still null and this call throws
     * NullPointerException.
     */
    public SQLiteDatabase getDatabase() {

        synchronized (this) {

            if (openHelper == null) {
                openConnection(DB_NAME);
            }

            return openHelper.getWritableDatabase();
        }
    }

    /**
     * Building a SQLiteOpenHelper does not open the file; any error is logged and swallowed,
     * leaving openHelper null.
     */
    private void openConnection(String name) {

        Log.i(TAG, "Try open connection.");
        FileLogger.debug("zebra", TAG + ">>> Try open connection.");

        try {
            openHelper = new DatabaseOpenHelper(context, name, null, DB_VERSION);
        } catch (Exception e) {
            Log.e(TAG, "error in openConnection.", e);
            FileLogger.debug("zebra", TAG + ">>> error in openConnection. " + e.toString());
        }
    }

    /**
     * After this, the next getDatabase opens a new helper.
     */
    public void closeDatabase() {

        Log.i(TAG, "closeDatabase now.");
        FileLogger.debug("zebra", TAG + ">>> closeDatabase now.");

        if (openHelper != null) {

            FileLogger.debug("zebra", TAG + ">>> close openHelper and set to null.");
            openHelper.close();
            openHelper = null;
        }
    }


    public boolean tableExists(String table) {
        return tableExists(getDatabase(), table);
    }

    /**
     * Static so onUpgrade can check the database it is handed without going through getDatabase.
     * The table name is bound as an argument, and any returned row means the table exists.
     */
    public static boolean tableExists(SQLiteDatabase db, String table) {

        Cursor cursor = null;

        try {
            StringBuilder builder = new StringBuilder(
                            "select 1 from sqlite_master where type='table' and name=?;");
            cursor = db.rawQuery(builder.toString(), new String[] {
                table
            });

            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Null or empty SQL is skipped, and errors are logged and swallowed, so callers get no sign
     * that a statement failed.
     */
    public void execSQL(String sql) {

        try {
            if (!TextUtils.isEmpty(sql)) {
                getDatabase().execSQL(sql);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in execSQL sql : " + sql, e);
            FileLogger.error("zebra", TAG + ">>> Error in execSQL sql : " + sql, e);
        }
    }

    /**
     * Used by the UPDATE builders below: values written into the SQL are integers, and string ids
     * go in as bind arguments.
     */
    private void execSQL(String sql, Object[] bindArgs) {

        try {
            if (!TextUtils.isEmpty(sql)) {
                getDatabase().execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in execSQL sql : " + sql, e);
            FileLogger.error("zebra", TAG + ">>> Error in execSQL sql : " + sql, e);
        }
    }

    /**
     * Takes no selection arguments, so any values have to be written into the selection text. The
     * caller must close the returned cursor.
     */
    public synchronized Cursor query5(String table, String selection) {
        return query3(false, table, selection, null, null, null, null);
    }

    public synchronized Cursor query4(String table, String[] columns, String selection) {
        return query2(false, table, columns, selection, null, null, null, null);
    }

    /**
     * Always selects every column ("*"); no selection arguments are passed.
     */
    public synchronized Cursor query3(boolean distinct, String table, String selection, String groupBy,
                         String having, String orderBy, String limit) {

        SQLiteDatabase db = getDatabase();

        return db.query(distinct, table, new String[] {
                        "*"
                    }, selection, null, groupBy, having, orderBy, limit);
    }

    public synchronized Cursor query2(boolean distinct, String table, String[] columns, String selection,
                         String groupBy, String having, String orderBy, String limit) {

        SQLiteDatabase db = getDatabase();

        return db.query(distinct, table, columns, selection, null, groupBy, having, orderBy, limit);
    }

    public int delete2(String table, String whereClause) {
        return delete3(table, whereClause, (String[]) null);
    }

    /**
     * Returns the number of rows deleted; unlike execSQL, errors from this method reach the
     * caller.
     */
    public int delete3(String table, String whereClause, String[] whereArgs) {

        int count = 0;
        SQLiteDatabase db = getDatabase();

        count = db.delete(table, whereClause, whereArgs);

        return count;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure; the new row id is cast to int.
     */
    public int insert2(String table, ContentValues values) {

        SQLiteDatabase db = getDatabase();

        return (int) db.insert(table, "Null", values);
    }

    public int update3(String table, ContentValues values, String whereClause) {
        return update2(table, values, whereClause, null);
    }

    /**
     * Returns the number of rows changed; errors reach the caller.
     */
    public int update2(String table, ContentValues values, String whereClause, String[] whereArgs) {

        int count = 0;
        SQLiteDatabase db = getDatabase();

        count = db.update(table, values, whereClause, whereArgs);

        return count;
    }

    public void insertWmType(WatermarkTypeItem item) {

        FileLogger.debug(TAG, "[insertWmType] WatermarkTypeItem = " + item);

        insert2("TABLE_MARK_TYPE", item.getContentValues());
    }

    public void deleteWmType(WatermarkTypeItem item) {

        FileLogger.debug(TAG, "[deleteWmType] WatermarkTypeItem = " + item);

        // Deletes every row whose TID matches the item's.
        delete3("TABLE_MARK_TYPE", "TID=?", new String[] {
            item.getTid()
        });
    }

    /**
     * index is written into the SQL as an integer literal and tid is bound, e.g. index 4 gives
     * "SET LOCAL_INDEX = 4 WHERE TID = ?".
     */
    public void updateWmTypeLocalIndex(String tid, int index) {

        FileLogger.debug(TAG, "[updateWmTypeLocalIndex] type item tid = " + tid + ", index = " + index);

        StringBuilder sqlbuilder = new StringBuilder();
        sqlbuilder.append("UPDATE ").append("TABLE_MARK_TYPE").append(" SET ").append("LOCAL_INDEX")
                    .append(" = ").append(index).append(" WHERE TID = ?");

        execSQL(sqlbuilder.toString(), new Object[] {
            tid
        });
    }

    /**
     * Replaces a type by deleting its TID rows and then inserting the item's values, as two
     * separate statements.
     */
    public void updateWmType(WatermarkTypeItem item) {

        FileLogger.debug(TAG, "[updateWmType] WatermarkTypeItem = " + item);

        delete3("TABLE_MARK_TYPE", "TID=?", new String[] {
            item.getTid()
        });

        insert2("TABLE_MARK_TYPE", item.getContentValues());
    }

    /**
     * When num is 0 or less the builder stays null, execSQL receives null and skips it, so only
     * the error log records the call.
     */
    public void updateWmTypeLegalCount(String tid, int num) {

        FileLogger.debug(TAG, "[updateWmTypeLegalCount] tid = " + tid + ", num = " + num);

        StringBuilder sqlbuilder = null;
        String curNumKey = "CUR_MARK_NUM";

        if (num > 0) {

            sqlbuilder = new StringBuilder();
            sqlbuilder.append("UPDATE ").append("TABLE_MARK_TYPE").append(" SET ").append(curNumKey)
                        .append(" = ").append(num).append(" WHERE TID = ?");

        } else {
            FileLogger.error(TAG, "[updateWmTypeLegalCount] the num must be > 0");
        }

        execSQL(null == sqlbuilder ? null : sqlbuilder.toString(), new Object[] {
            tid
        });
    }

    /**
     * The change is worked out in SQL, so no prior read is needed: with increase false, a
     * CUR_MARK_NUM of 3 becomes 2. No lower bound is applied, and a NULL count stays NULL.
     */
    public void adjustWmTypeLegalCount(String tid, boolean increase) {

        FileLogger.debug(TAG, "[updateWmTypeLegalCount] tid = " + tid + ", increase = " + increase);

        StringBuilder sqlbuilder = null;
        String curNumKey = "CUR_MARK_NUM";

        sqlbuilder = new StringBuilder();
        sqlbuilder.append("UPDATE ").append("TABLE_MARK_TYPE").append(" SET ").append(curNumKey)
                    .append(" = (").append(curNumKey).append((increase ? " + 1)" : " - 1)"))
                    .append(" WHERE TID = ?");

        execSQL(sqlbuilder.toString(), new Object[] {
            tid
        });
    }

    public void insertWmItem(WatermarkItem item) {

        FileLogger.debug(TAG, "[insertWmItem] WatermarkItem = " + item);

        insert2("TABLE_WATERMARK", item.getContentValues());
    }

    public void deleteWmItem(WatermarkItem item) {

        FileLogger.debug(TAG, "[deleteWmItem] WatermarkItem = " + item);

        delete3("TABLE_WATERMARK", "SID" + "=?", new String[] {
            item.getSid()
        });
    }

    /**
     * Replaces by SID with a delete and then an insert; both results are logged, and an insert
     * result of -1 means the row was not written back.
     */
    public void updateWmItem(WatermarkItem item) {

        FileLogger.debug(TAG, "[updateWmItem] WatermarkItem = " + item);

        int result = 0;

        result = delete3("TABLE_WATERMARK", "SID" + " = ?", new String[] {
            item.getSid()
        });

        FileLogger.debug(TAG, "[updateWmItem] delete result = " + result + ", sid = " + item.getSid());

        result = insert2("TABLE_WATERMARK", item.getContentValues());

        FileLogger.debug(TAG, "[updateWmItem] insert result = " + result + ", sid = " + item.getSid());
    }

    public void updateWmItemLocalIndex(String sid, int index) {

        FileLogger.debug(TAG, "[updateWmItemLocalIndex] mark item tid = " + sid + ", index = " + index);

        StringBuilder sqlbuilder = new StringBuilder();
        // index is written as a literal, and sid is bound for the WHERE.
        sqlbuilder.append("UPDATE ").append("TABLE_WATERMARK").append(" SET ").append("LOCAL_INDEX")
                    .append(" = ").append(index).append(" WHERE ").append("SID")
                    .append(" = ?");

        execSQL(sqlbuilder.toString(), new Object[] {
            sid
        });
    }

    /**
     * Matches on both SID and TID from the item, so only a row that already has this item's TID
     * receives the item's values.
     */
    public void updateWmItemNewType(WatermarkItem item) {

        FileLogger.debug(TAG, "[updateWmItemNewType] WatermarkItem = " + item);

        String whereClause = "SID" + " = ? AND "
                    + "TID" + " = ?";
        String[] arrayOfString = new String[] {
            item.getSid(), item.getTid()
        };

        update2("TABLE_WATERMARK", item.getContentValues(), whereClause, arrayOfString);
    }

    public void updateWmItemEnableFlag(WatermarkItem item) {

        FileLogger.debug(TAG, "[updateWmItemEnableFlag] item sid = " + item.getSid());

        StringBuilder sqlbuilder = new StringBuilder();
        // The value from getEnable is written into the SQL as text, and the SID is bound.
        sqlbuilder.append("UPDATE ").append("TABLE_WATERMARK").append(" SET ")
                    .append("ENABLE").append(" = ").append(item.getEnable())
                    .append(" WHERE ").append("SID").append(" = ?");

        execSQL(sqlbuilder.toString(), new Object[] {
            item.getSid()
        });
    }

    /**
     * Returns the number of rows whose paths were changed, 0 if no row has this SID.
     */
    public int updateWmItemResPath(String sid, String resPath, String mainFilePath) {

        FileLogger.debug(TAG, "[updateWmItemResPath] sid = " + sid + ",mainFilePath = " + mainFilePath
                    + ",resPath = " + resPath);

        String whereClause = "SID=?";
        String resPathKey = "RESPATH";
        String mainFilePathKey = "MAIN_FILE";

        ContentValues values = new ContentValues();

        values.put(resPathKey, resPath);
        values.put(mainFilePathKey, mainFilePath);

        return update2("TABLE_WATERMARK", values, whereClause, new String[] {
            sid
        });
    }

    /**
     * Stores SQL NULL in both path columns, not empty strings.
     */
    public void resetWmItemResPath(String sid) {

        FileLogger.debug(TAG, "[resetWmItemResPath] sid = " + sid);

        String whereClause = "SID=?";
        String resPathKey = "RESPATH";
        String mainFilePathKey = "MAIN_FILE";

        ContentValues values = new ContentValues();

        values.putNull(resPathKey);
        values.putNull(mainFilePathKey);

        update2("TABLE_WATERMARK", values, whereClause, new String[] {
            sid
        });
    }

    /**
     * Clears RESPATH and MAIN_FILE of a row on the database being upgraded; resetWmItemResPath
     * would open it again from inside onUpgrade, which fails.
     */
    private void resetWmItemResPath(SQLiteDatabase db, String sid) {
        ContentValues values = new ContentValues();
        values.putNull("RESPATH");
        values.putNull("MAIN_FILE");
        db.update("TABLE_WATERMARK", values, "SID=?", new String[] {
            sid
        });
    }

    /**
     * Called from onUpgrade with the database being upgraded, and every statement here uses that
     * handle. Each row with a MAIN_FILE is handled in one of three ways: a missing file has its
     * paths cleared, a .wmcx file is decrypted, passed through JsonUtil, re-encrypted into a .wmc
     * file and its row repointed, and any other file is left as it is.
     */
    public void updateLocalDownloadedWatermarkData(SQLiteDatabase db) {

        long startTime = System.currentTimeMillis();
        Cursor cursor = null;

        try {

            // "MAIN_FILE <> ''" also leaves out NULL values, because a comparison with NULL is not
            // true in SQL.
            cursor = db.query("TABLE_WATERMARK", new String[] {
                        "MAIN_FILE",
                        "RESPATH",
                        "SID"
                    }, "MAIN_FILE" + " <>''", null, null, null, null);

            while (cursor.moveToNext()) {

                String resPath = cursor.getString(cursor.getColumnIndex("RESPATH"));
                String mainFilePath = cursor.getString(cursor
                        .getColumnIndex("MAIN_FILE"));
                String sid = cursor.getString(cursor.getColumnIndex("SID"));

                FileLogger.debug(TAG, "main file:" + mainFilePath + "|respath:" + resPath);

                String fileName = null;
                FileInputStream inputStream = null;
                ByteArrayOutputStream dataStream = null;
                FileOutputStream outputStream = null;

                // The full path is RESPATH, a separator, then MAIN_FILE, e.g. "/res/abc" and
                // "abc.wmcx" give "/res/abc/abc.wmcx".
                File file = new File(resPath + File.separator + mainFilePath);
                if (file.exists()) {

                    if (mainFilePath.endsWith("wmcx")) {

                        // For "abc.wmcx" the index of ".wmcx" is 3, so fileName is "abc" and the
                        // new file is "abc.wmc".
                        int indexEnd = mainFilePath.indexOf(".wmcx");
                        fileName = mainFilePath.substring(0, indexEnd);

                        FileLogger.debug(TAG, "find old data file:" + fileName + "|in path:" + resPath);

                        try {

                            inputStream = new FileInputStream(file);

                            // The whole file is read into memory 1024 bytes at a time before it is
                            // decrypted.
                            byte[] buffer = new byte[1024];
                            dataStream = new ByteArrayOutputStream();

                            int nNumberOfBytesRead;

                            while ((nNumberOfBytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                                dataStream.write(buffer, 0, nNumberOfBytesRead);
                            }

                            dataStream.flush();

                            byte[] data = dataStream.toByteArray();

                            // Decrypts the full byte array with Tea and its key; new String uses
                            // the platform's default charset.
                            byte[] normalData = Tea.decryptUsingTea(data, data.length, Tea.key.getBytes());
                            String json = new String(normalData);
                            FileLogger.debug(TAG, "decode data:\n" + json);

                            json = JsonUtil.toJson(json).toString();
                            FileLogger.debug(TAG, "json data:\n" + json);
                            // The string from JsonUtil is encrypted again with the same key.
                            byte[] newData = Tea.encryptUsingTea(json.getBytes(), json.getBytes().length,
                                            Tea.key.getBytes());

                            // rewrite to a new file
                            outputStream = new FileOutputStream(new File(resPath + File.separator + fileName + ".wmc"));
                            outputStream.write(newData);
                            outputStream.flush();
                            FileLogger.debug(TAG, "change old data finished:" + fileName + ".wmc");

                            // update database
                            StringBuilder sqbuilder = new StringBuilder();
                            // LOCAL_INDEX is shifted by 10000 (e.g. 3 becomes 10003), and
                            // MAIN_FILE is pointed at the new .wmc name.
                            sqbuilder.append("UPDATE ")
                                        .append("TABLE_WATERMARK").append(" SET ")
                                        .append("LOCAL_INDEX = LOCAL_INDEX + 10000, ")
                                        .append("MAIN_FILE").append(" = ?")
                                        .append(" WHERE ")
                                        .append("SID").append(" = ?");

                            db.execSQL(sqbuilder.toString(), new Object[] {
                                fileName + ".wmc", sid
                            });

                            // remove the old file
                            file.delete();
                        } catch (FileNotFoundException e) {
                            // When the file can't be opened, the row is left unchanged.
                            e.printStackTrace();
                        } catch (Exception e) {
                            // Any other failure during conversion clears RESPATH and MAIN_FILE for
                            // this row only, and the loop moves on.
                            FileLogger.debug(TAG, "upgrade local watermark got exception, reset data!");
                            e.printStackTrace();
                            resetWmItemResPath(db, sid);
                        } finally {

                            // The three streams are closed in reverse order of their use.
                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }

                                if (dataStream != null) {
                                    dataStream.close();
                                }

                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // Files without the wmcx ending are not converted, and their rows keep
                        // their values.
                        FileLogger.debug(TAG, "data file:" + mainFilePath + " is new data file, skip upgrade");
                    }
                } else {
                    // main file is missing, reset data
                    resetWmItemResPath(db, sid);
                }
            }
        } catch (Exception e) {
            // A failure outside the per-file try stops the loop; rows handled before it keep their
            // changes.
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        long duration = System.currentTimeMillis() - startTime;

        FileLogger.debug(TAG, "updateLocalDownloadedWatermarkData time cost:" + duration);
    }

    public void updateWeatherInfo(WeatherInfoItem item) {

        FileLogger.debug(TAG, "[updateWeatherInfo] WeatherInfoItem = " + item.toString());

        // Empties the table first, so after a successful insert the only row in it is this item's.
        StringBuilder sqlbuilder = new StringBuilder("DELETE FROM ")
                    .append("TABLE_WEATHER_INFO");

        FileLogger.debug(TAG, "[updateWeatherInfo] sql= " + sqlbuilder.toString());
        execSQL(sqlbuilder.toString());

        // Runs even if the DELETE failed, because execSQL swallows its errors.
        insert2("TABLE_WEATHER_INFO", item.getContentValues());
    }

    public void disableAdItem(int positionId, int mode) {

        StringBuilder sqlbuilder = new StringBuilder();
        // positionId and mode are integers written straight into the SQL; every matching row gets
        // ON_OFF = 0.
        sqlbuilder.append("UPDATE ").append("TABLE_AD_ITEM").append(" SET ")
                    .append("ON_OFF").append(" = ").append(0)
                    .append(" WHERE ").append("POSITION_ID")
                    .append(" = ").append(positionId).append(" AND ").append("MODE")
                    .append(" = ").append(mode);
        execSQL(sqlbuilder.toString());
    }

    /**
     * An inner class, so onUpgrade can call the outer object's updateLocalDownloadedWatermarkData
     * and resetWmItemResPath on the database it is given.
     */
    private class DatabaseOpenHelper extends SQLiteOpenHelper {

        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs no statements, so a new database is stored at version 7 without any table being
         * created here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {}

        /**
         * Runs when the stored version is below DB_VERSION (7). The steps key on oldVersion and do
         * not chain. The version 1 and version 2 steps each run only for that exact version. The
         * "<= DB_VERSION_4" (6) and "<= DB_VERSION_3" (5) steps run for every older database, in
         * that order, as the rows the second one carries over are read with ENABLE. newVersion is
         * only logged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.d(TAG, "oldVersion , newVersion = " + oldVersion + " , " + newVersion);
            FileLogger.debug(TAG, TAG + ">>> oldVersion , newVersion = " + oldVersion + " , " + newVersion);

            // A single try covers all the version 1 ALTERs, so one failure skips the rest of this
            // block; the later steps still run.
            if (oldVersion == DB_VERSION_1) {

                try {

                    // Each table is checked first, and a missing table gets no new columns.
                    if (DBHelper.tableExists(db, "TABLE_MARK_TYPE")) {
                        db.execSQL("ALTER TABLE TABLE_MARK_TYPE ADD COLUMN ICON_SELECTED_URL TEXT ");
                        db.execSQL("ALTER TABLE TABLE_MARK_TYPE ADD COLUMN LOCAL_INDEX INTEGER ");
                        db.execSQL("ALTER TABLE TABLE_MARK_TYPE ADD COLUMN SVR_INDEX INTEGER ");
                        db.execSQL("ALTER TABLE TABLE_MARK_TYPE ADD COLUMN CUR_MARK_NUM INTEGER ");
                    }

                    if (DBHelper.tableExists(db, "TABLE_WATERMARK")) {
                        db.execSQL("ALTER TABLE TABLE_WATERMARK ADD COLUMN JSNURL TEXT ");
                        db.execSQL("ALTER TABLE TABLE_WATERMARK ADD COLUMN MAIN_FILE TEXT ");
                        db.execSQL("ALTER TABLE TABLE_WATERMARK ADD COLUMN LOCAL_INDEX INTEGER ");
                        db.execSQL("ALTER TABLE TABLE_WATERMARK ADD COLUMN SVR_INDEX INTEGER ");
                    }
                } catch (Exception e) {
                    FileLogger.debug(TAG, "DBHelper>>> Error in db upgrade oldVersion , newVersion = "
                                + oldVersion + " , " + newVersion, e);
                }
            }

            if (oldVersion == DB_VERSION_2) {
                // Uses the database handed to onUpgrade; calling getDatabase from here would open
                // it again.
                updateLocalDownloadedWatermarkData(db);
            }

            try {
                // DEFAULT(1) gives every existing row ENABLE = 1. With oldVersion 6 only this step
                // and none of the following ones run; an error, such as an existing column, is
                // logged and the upgrade goes on.
                if (oldVersion <= DB_VERSION_4 && DBHelper.tableExists(db, "TABLE_WATERMARK")) {
                    Integer defVal = 1;
                    db.execSQL("ALTER TABLE TABLE_WATERMARK ADD COLUMN " +
                            "ENABLE" + " INTEGER DEFAULT(" + defVal + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileLogger.error(TAG, "onUpgrade while execute oldVersion <= DB_VERSION_4 got exception. "
                        + "oldVersion = " + oldVersion + ", newVersion = " + newVersion, e);
            }

            // An error inside the next try skips the ALTERs and DROPs after it, but the id
            // remapping below still runs.
            if (oldVersion <= DB_VERSION_3) {

                try {
                    if (DBHelper.tableExists(db, "TABLE_WATERMARK")) {
                        db.execSQL("ALTER TABLE TABLE_WATERMARK ADD COLUMN OLD_VER INTEGER ");
                        db.execSQL("ALTER TABLE TABLE_WATERMARK ADD COLUMN CUR_VER INTEGER ");
                        db.execSQL("ALTER TABLE TABLE_WATERMARK ADD COLUMN IS_LOCAL_DATA INTEGER ");
                        db.execSQL("ALTER TABLE TABLE_WATERMARK ADD COLUMN PRIORITY INTEGER ");
                    }

                    if (DBHelper.tableExists(db, "TABLE_USED_LOCATION")) {
                        db.execSQL("ALTER TABLE TABLE_USED_LOCATION ADD COLUMN POI_ID TEXT ");
                    }
                    db.execSQL("DROP TABLE IF EXISTS TABLE_SCENE_ITEM");
                    db.execSQL("DROP TABLE IF EXISTS TABLE_RECOMM_ITEM");
                    db.execSQL("DROP TABLE IF EXISTS TABLE_SHARE_TOPIC");
                } catch (Exception e) {
                    e.printStackTrace();
                    FileLogger.error(TAG, "onUpgrade while execute oldVersion <= DB_VERSION_3 got exception. "
                                + "oldVersion = " + oldVersion + ", newVersion = " + newVersion, e);
                }

                // Maps from old to new ids; both are read before any table is touched.
                Map<String, String> oldTypes = OldDataUtil.getOldTypes();
                Map<String, String> oldItems = OldDataUtil.getOldItems();

                if (DBHelper.tableExists(db, "TABLE_MARK_TYPE")) {

                    Cursor cursor = null;

                    try {

                        // Every type row is deleted; TABLE_WATERMARK rows are kept and remapped
                        // below.
                        db.execSQL("DELETE FROM TABLE_MARK_TYPE");

                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {

                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                if (DBHelper.tableExists(db, "TABLE_WATERMARK")) {

                    Cursor cursor = null;
                    // All rows are loaded into this list before any UPDATE runs, so the updates
                    // start only after the read is complete.
                    List<WatermarkItem> items = new ArrayList<WatermarkItem>();

                    try {

                        String sql = "SELECT * FROM TABLE_WATERMARK";

                        cursor = db.rawQuery(sql, null);

                        while (cursor != null && cursor.moveToNext()) {

                            WatermarkItem item = new WatermarkItem();
                            item.loadFromCursor(cursor);

                            items.add(item);
                        }

                        for (WatermarkItem item : items) {

                            String oldSid = item.getSid();
                            String oldTid = item.getTid();
                            // An id missing from the map keeps its own value; one that is present,
                            // say "a" mapped to "b", becomes "b".
                            String sid = oldItems.containsKey(oldSid) ? oldItems.get(oldSid) : oldSid;
                            String tid = oldTypes.containsKey(oldTid) ? oldTypes.get(oldTid) : oldTid;
                            String resPath = item.getResPath();
                            String mainFile = item.getMainFile();

                            // With an empty RESPATH the folder step is skipped, and MAIN_FILE is
                            // written back unchanged.
                            if (!TextUtils.isEmpty(resPath)) {

                                // Rows with these two SIDs get empty strings in both path columns
                                // rather than a folder move.
                                if ((!"blackBlock".equals(sid)) && (!"weatherTwoColor".equals(sid))) {
                                    // Splits at the last separator: "/x/y/abc" gives parent "/x/y"
                                    // and folder "abc".
                                    int index = resPath.lastIndexOf(File.separator);
                                    String parentPath = resPath.substring(0, index);
                                    String folderName = resPath.substring(index + 1);

                                    // only folders with a renamed id are moved
                                    if (oldItems.containsKey(folderName)) {
                                        // The new path is stored even when the old folder is
                                        // absent, and the result of renameTo is not checked.
                                        resPath = parentPath + File.separator + oldItems.get(folderName);

                                        File oldRes = new File(item.getResPath());
                                        if (oldRes.exists()) {
                                            FileLogger.debug(TAG, "onUpgrade(), rename folder from: "
                                                        + oldRes.getAbsolutePath() + " to new folder: " + resPath);

                                            oldRes.renameTo(new File(resPath));
                                        }
                                    }
                                } else {
                                    resPath = "";
                                    mainFile = "";
                                }
                            }

                            FileLogger.debug(TAG, "onUpgrade(), oldSid = " + oldSid + ", newSid = " + sid
                                        + ", oldTid = " + oldTid + ", oldSid = " + oldSid + ", oldResPath = "
                                        + item.getResPath() + ", newResPath = " + resPath);

                            StringBuilder sqlbuilder = new StringBuilder();
                            // Every remapped row also gets CUR_VER = 0 and APPV = 1; the WHERE
                            // uses the old SID, so it still finds the row before the update.
                            sqlbuilder.append("UPDATE ").append("TABLE_WATERMARK")
                                        .append(" SET ").append("SID").append(" = ?, ")
                                        .append("TID").append(" = ?, ")
                                        .append("RESPATH").append(" = ?, ")
                                        .append("MAIN_FILE").append(" = ?, ")
                                        .append("CUR_VER").append(" = 0, ")
                                        .append("APPV").append(" = 1").append(" WHERE ")
                                        .append("SID").append(" = ?");

                            db.execSQL(sqlbuilder.toString(), new Object[] {
                                sid, tid, resPath, mainFile, oldSid
                            });
                        }

                    } catch (Exception e) {
                        // One failure stops the remaining rows; updates already run are kept.
                        e.printStackTrace();
                    } finally {

                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                // Runs at the end of this branch whether or not the steps above succeeded.
                OldDataUtil.clear();
            }
        }
    }
}
