/* Stand-in for the crash SDK's record store: AnalyticsRecords in the SQLite table "analytics". Lookups take the
   record types, a status (-1: any), a time bound and, for queries, the order (1 ascending, 2 descending by time),
   a row limit, the stack hash (null: any), a count range and a time range (bounds of 0 or less: none). */
package com.tencent.feedback.network.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsDao {
    private static SQLiteOpenHelper helper;

    private static synchronized SQLiteDatabase database(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "feedback_analytics.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE analytics (_id INTEGER PRIMARY KEY AUTOINCREMENT, _tp INTEGER,"
                            + " _status INTEGER, _time INTEGER, _ats TEXT, _cs INTEGER, _sh TEXT, _dt BLOB)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static ContentValues values(AnalyticsRecord record) {
        ContentValues values = new ContentValues();
        if (record.getId() > 0) {
            values.put("_id", record.getId());
        }
        values.put("_tp", record.type);
        values.put("_status", record.status);
        values.put("_time", record.time);
        values.put("_ats", record.exATS);
        values.put("_cs", record.exCS);
        values.put("_sh", record.exSH);
        values.put("_dt", record.data);
        return values;
    }

    /** The where clause for types, status and the time bound; its values are added to args. */
    private static String where(int[] types, int status, long maxTime, List<String> args) {
        StringBuilder where = new StringBuilder("_time <= ?");
        args.add(String.valueOf(maxTime));
        if (status >= 0) {
            where.append(" AND _status = ?");
            args.add(String.valueOf(status));
        }
        where.append(" AND _tp IN (");
        for (int i = 0; i < types.length; i++) {
            where.append(i == 0 ? "?" : ", ?");
            args.add(String.valueOf(types[i]));
        }
        return where.append(")").toString();
    }

    public static boolean insert(Context context, List<AnalyticsRecord> records) {
        SQLiteDatabase db = database(context);
        boolean all = true;
        for (AnalyticsRecord record : records) {
            long id = db.insert("analytics", null, values(record));
            all &= id >= 0;
            record.setId(id);
        }
        return all;
    }

    public static boolean insertOrUpdate(Context context, List<AnalyticsRecord> records) {
        SQLiteDatabase db = database(context);
        boolean all = true;
        for (AnalyticsRecord record : records) {
            long id = db.replace("analytics", null, values(record));
            all &= id >= 0;
            record.setId(id);
        }
        return all;
    }

    public static int delete(Context context, int[] types, int status, long maxTime) {
        List<String> args = new ArrayList<String>();
        String where = where(types, status, maxTime, args);
        return database(context).delete("analytics", where, args.toArray(new String[0]));
    }

    public static int deleteByIds(Context context, Long[] ids) {
        int deleted = 0;
        for (Long id : ids) {
            deleted += database(context).delete("analytics", "_id = ?", new String[] {String.valueOf(id)});
        }
        return deleted;
    }

    public static int count(Context context, int[] types, int status, long maxTime) {
        List<String> args = new ArrayList<String>();
        String where = where(types, status, maxTime, args);
        Cursor cursor = database(context).query("analytics", new String[] {"COUNT(*)"}, where,
                args.toArray(new String[0]), null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public static List<AnalyticsRecord> query(Context context, int[] types, int status, int order, long maxTime,
            int limit, String stackHash, int minCount, int maxCount, long timeStart, long timeEnd) {
        List<String> args = new ArrayList<String>();
        StringBuilder where = new StringBuilder(where(types, status, maxTime < 0 ? Long.MAX_VALUE : maxTime, args));
        if (stackHash != null) {
            where.append(" AND _sh = ?");
            args.add(stackHash);
        }
        where.append(" AND _cs >= ? AND _time >= ?");
        args.add(String.valueOf(minCount));
        args.add(String.valueOf(timeStart));
        if (maxCount > 0) {
            where.append(" AND _cs <= ?");
            args.add(String.valueOf(maxCount));
        }
        if (timeEnd > 0) {
            where.append(" AND _time <= ?");
            args.add(String.valueOf(timeEnd));
        }
        Cursor cursor = database(context).query("analytics", null, where.toString(), args.toArray(new String[0]),
                null, null, order == 1 ? "_time ASC" : "_time DESC", limit > 0 ? String.valueOf(limit) : null);
        List<AnalyticsRecord> records = new ArrayList<AnalyticsRecord>();
        try {
            while (cursor.moveToNext()) {
                AnalyticsRecord record = new AnalyticsRecord(cursor.getInt(cursor.getColumnIndex("_tp")),
                        cursor.getInt(cursor.getColumnIndex("_status")), cursor.getLong(cursor.getColumnIndex("_time")),
                        cursor.getBlob(cursor.getColumnIndex("_dt")));
                record.setExATS(cursor.getString(cursor.getColumnIndex("_ats")));
                record.setExCS(cursor.getInt(cursor.getColumnIndex("_cs")));
                record.setExSH(cursor.getString(cursor.getColumnIndex("_sh")));
                record.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
