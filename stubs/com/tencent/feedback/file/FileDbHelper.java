/* Stand-in for the crash SDK's database of uploaded files: the table "file" with the columns FileDao writes and
   reads. */
package com.tencent.feedback.file;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileDbHelper extends SQLiteOpenHelper {
    public FileDbHelper(Context context) {
        super(context, "feedback_file.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE file (_id INTEGER PRIMARY KEY AUTOINCREMENT, _n TEXT, _sa TEXT, _sz INTEGER,"
                + " _ut INTEGER, _t INTEGER, _ac TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
