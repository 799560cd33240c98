/*
 * Loads every saved row of the config table from the owner StatStore's database, rebuilds each as
 * a ConfigEntry, and hands it to StatConfig.applyConfig in cursor order.
 */
package com.tencent.stat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

class ConfigLoadTask implements Runnable {

    public void run() {
        Cursor cursor;
        cursor = null;
        try {
            SQLiteDatabase db = owner.dbHelper.getReadableDatabase();
            cursor = db.query("config", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // Columns are read by position, so the table must keep id, content, type and
                // timestamp as its first four columns in that order.
                int _id = cursor.getInt(0);
                String _content = cursor.getString(1);
                String _type = cursor.getString(2);
                int _timestamp = cursor.getInt(3);
                ConfigEntry _task;
                _task = new ConfigEntry(_id);
                _task.id = _id;
                _task.content = new JSONObject(_content);
                _task.type = _type;
                _task.timestamp = _timestamp;
                StatConfig.applyConfig(_task);
            }
        } catch (Throwable e) {
            // Any failure, including content that is not valid JSON, ends the loop, so later rows
            // are not applied; the error is only logged.
            StatStore.logger.logThrowable(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    final StatStore owner;

    ConfigLoadTask(StatStore v1) {
        owner = v1;
    }
}
