/* Stand-in for the stat SDK's store: events and server configuration entries in a SQLite database ("events": id,
   content, status; "config": id, content, type, timestamp, the columns ConfigLoadTask reads by position). The first
   commit holds four of its inner tasks as classes (BatchSendTask, ConfigLoadTask, EventSendTask, SendListCallback);
   access$1800 and access$2100 are the calls those make: send a batch of stored events, store a configuration
   entry. storeEvent keeps an event (h.a) until a batch takes it. */
package com.tencent.stat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.stat.util.StatUtil;
import com.tencent.stat.util.StatLogger;

import java.util.ArrayList;
import java.util.List;

public class StatStore {
    static final StatLogger logger = StatUtil.getLogger();

    final SQLiteOpenHelper dbHelper;
    int eventCount;

    public StatStore(Context context) {
        dbHelper = new SQLiteOpenHelper(context, "tencent_analysis.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY, content TEXT, status INTEGER)");
                db.execSQL("CREATE TABLE config (id INTEGER PRIMARY KEY, content TEXT, type TEXT, timestamp INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    void storeEvent(String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("status", 0);
        dbHelper.getWritableDatabase().insert("events", null, values);
        eventCount++;
    }

    void deleteEvents(List ids) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (Object id : ids) {
            db.delete("events", "id = ?", new String[] {String.valueOf(id)});
        }
    }

    void updateEventStatus(List ids, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (Object id : ids) {
            db.update("events", values, "id = ?", new String[] {String.valueOf(id)});
        }
    }

    /** Sends up to max stored events as one batch. */
    static void access$1800(StatStore store, int max) {
        List<Long> ids = new ArrayList<Long>();
        List<String> events = new ArrayList<String>();
        Cursor cursor = store.dbHelper.getReadableDatabase().query("events", new String[] {"id", "content"}, null,
                null, null, null, "id", String.valueOf(max));
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
                events.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        if (!ids.isEmpty()) {
            store.eventCount -= ids.size();
            StatService.send(events, new SendListCallback(store, ids, ids.size()));
        }
    }

    /** Stores a configuration entry in place of the one with its id, and applies it. */
    static void access$2100(StatStore store, ConfigEntry entry) {
        ContentValues values = new ContentValues();
        values.put("id", entry.id);
        values.put("content", entry.content.toString());
        values.put("type", entry.type);
        values.put("timestamp", entry.timestamp);
        store.dbHelper.getWritableDatabase().replace("config", null, values);
        StatConfig.applyConfig(entry);
    }
}
