/*
 * Stores and reads FileBean records in a SQLite table named "file" through FileDbHelper, mapping
 * each bean field to a column: _n name, _sa sid, _sz size, _ut upload time, _t type, _ac arch and
 * _id row id. Every public method opens its own helper and writable database, runs one statement
 * or loop, and closes the database and then the helper in a finally block, so no connection
 * outlives a call. Bad input or a database that cannot be opened gives -1 (null for query), while
 * a thrown error is logged and swallowed, so the caller gets whatever count or list was reached.
 */
package com.tencent.feedback.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.feedback.network.FeedbackLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现本地记录file文件的接口
 *
 */
public class FileDao {

    /**
     * 插入文件列表
     *
     * @param context 上下文
     * @param fileList FileBean列表
     * @return 插入的条数
     */
    public static int insert(Context context, List<FileBean> fileList) {
        // An empty or null list returns -1 rather than 0, so callers can tell a rejected call from
        // one that inserted nothing.
        if (context == null || fileList == null || fileList.size() == 0) {
            FeedbackLog.warn("FileDAO.insert, context == null || fileList == null"
                + " || fileList.size() , pls check! fileList %s ",
                fileList == null ? "null" : fileList.size() + "");
            return -1;
        }

        FeedbackLog.debug("FileDAO.insert() start num:%d", fileList.size());

        int result = 0;

        SQLiteDatabase writableDB = null;
        FileDbHelper dbHelper = null;
        try {
            // A new helper is built on every call; nothing is cached between calls.
            dbHelper = new FileDbHelper(context);
            writableDB = dbHelper.getWritableDatabase();
            if (writableDB == null) {
                FeedbackLog.warn("getWritableDatabase fail, insert fail and return!");
                FeedbackLog.bug("Error:insertFile getWritableDatabase fail!");
                // Returning here still runs the finally block, which closes the helper.
                return -1;
            }

            ContentValues values;
            for (FileBean file : fileList) {
                // 跳过空元素
                if (file == null) {
                    continue;
                }
                values = new ContentValues();
                values.put("_n", file.getFileName());
                values.put("_sa", file.getSid());
                values.put("_sz", file.getSize());
                values.put("_ut", file.getUploadTime());
                values.put("_t", file.getFileType());
                values.put("_ac", file.getArch());

                // SQLiteDatabase.insert returns the new row id or -1 on failure; "_id" is only
                // used as the null-column hack if values were empty.
                long rowId = writableDB.insert("file", "_id", values);
                // The row id is written back into the caller's bean even when it is -1, so each
                // bean shows afterwards whether its own insert worked.
                file.setCid(rowId);
                // Only successful rows are counted: three beans with one failed insert give 2, and
                // skipped null beans add nothing.
                result += rowId >= 0 ? 1 : 0;

                FeedbackLog.bug("insertFile name:%s result:%b", file.getFileName(), rowId >= 0);
            }
        } catch (Throwable e) {
            FeedbackLog.warn("Error in FileDAO insert!");
            FeedbackLog.bug("Error:insertFile %s", e.getMessage());
            e.printStackTrace();
        } finally {
            if (writableDB != null && writableDB.isOpen()) {
                writableDB.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }

            FeedbackLog.debug("FileDAO.insert() end success %d", result);
        }

        return result;
    }

    /**
     * 删除文件列表(byName and type)
     *
     * @param context 上下文
     * @param fileList FileBean列表
     * @return 删除的条数
     */
    public static int delete(Context context, List<FileBean> fileList) {
        if (context == null || fileList == null || fileList.size() == 0) {
            FeedbackLog.warn("FileDAO.delete, context == null || fileList == null"
                + " || fileList.size() , pls check! fileList %s ",
                fileList == null ? "null" : fileList.size() + "");
            return -1;
        }

        FeedbackLog.debug("FileDAO.delete() start num:%d", fileList.size());

        int result = 0;
        SQLiteDatabase writableDB = null;
        FileDbHelper dbHelper = null;
        try {
            dbHelper = new FileDbHelper(context);
            writableDB = dbHelper.getWritableDatabase();
            if (writableDB == null) {
                FeedbackLog.warn("getWritableDatabase fail, delete fail and return!");
                FeedbackLog.bug("Error:fileDelete getWritableDatabase fail!");
                return -1;
            }

            // Builds one OR clause per bean: for beans ("a", 0) and ("b", 1) the text is "or (_n =
            // ? and _t = 0 ) or (_n = ? and _t = 1 ) " with args ["a", "b"]. The name is bound as
            // an argument while the int type is inlined.
            StringBuffer namesBuffer = new StringBuffer();
            List<String> whereArgs = new ArrayList<String>();
            // A null bean here throws inside the try, which is caught, so the call returns 0 and
            // deletes nothing.
            for (FileBean file : fileList) {
                namesBuffer.append("or (");
                namesBuffer.append("_n");
                namesBuffer.append(" = ? and ");
                // String.valueOf turns a null name into the text "null", which is then matched
                // literally.
                whereArgs.add(String.valueOf(file.getFileName()));
                namesBuffer.append("_t");
                namesBuffer.append(" = ");
                namesBuffer.append(file.getFileType());
                namesBuffer.append(" ) ");
            }

            // Drops the leading "or" so the clause starts at the first "(".
            String whereLimit = namesBuffer.substring(2);
            // Returns the number of rows removed, which can exceed the list size if the table
            // holds several rows with the same name and type.
            result = writableDB.delete("file", whereLimit, whereArgs.toArray(new String[0]));
            FeedbackLog.bug("fileDelete deletedNum:%d deleted List:\n%s", result, whereLimit);
        } catch (Throwable e) {
            FeedbackLog.warn("Error in FileDAO delete!");
            FeedbackLog.bug("Error:fileDelete %s", e.getMessage());
            e.printStackTrace();
        } finally {
            if (writableDB != null && writableDB.isOpen()) {
                writableDB.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }

            FeedbackLog.debug("FileDAO.delete() end success %d", result);
        }

        return result;
    }

    /**
     * 删除类型为type的所有数据
     *
     * @param context 上下文
     * @param type 传<0 , 则删除所有类型数据
     * @return 删除的条数
     */
    public static int deleteByType(Context context, int type) {
        if (context == null) {
            FeedbackLog.debug("FileDAO.delete, context == null");
            return -1;
        }

        FeedbackLog.debug("FileDAO.deleteAll() start type:%d", type);

        int result = 0;
        SQLiteDatabase writableDB = null;
        FileDbHelper dbHelper = null;
        try {
            dbHelper = new FileDbHelper(context);
            writableDB = dbHelper.getWritableDatabase();
            if (writableDB == null) {
                FeedbackLog.warn("getWritableDatabase fail, delete fail and return!");
                FeedbackLog.bug("Error:fileDeleteAll getWritableDatabase fail!");
                return -1;
            }

            String whereLimit = null;
            // A negative type leaves the where clause null, which makes SQLite delete every row in
            // the table.
            if (type >= 0) {
                whereLimit = "_t = " + type;
            }
            result = writableDB.delete("file", whereLimit, null);
            FeedbackLog.bug("fileDeleteAll deletedNum:%d deleted List:\n%s", result, whereLimit == null ? "all"
                : whereLimit);
        } catch (Throwable e) {
            FeedbackLog.warn("Error in FileDAO insert!");
            FeedbackLog.bug("Error:fileDeleteAll %s", e.getMessage());
            e.printStackTrace();
        } finally {
            if (writableDB != null && writableDB.isOpen()) {
                writableDB.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }

            FeedbackLog.debug("FileDAO.delete() end success %d", result);
        }

        return result;
    }

    /**
     * 查找文件列表
     *
     * @param context 上下文
     * @param name 文件名 , 传null任意
     * @param type 文件类型 , 传<0任意
     * @param num 个数 , <0不限
     * @return 列表
     */
    public static List<FileBean> query(Context context, String name, int type, int num) {
        // A limit of 0 returns null instead of an empty list; a negative limit means no limit.
        if (context == null || num == 0) {
            FeedbackLog.warn("FileDAO.query , context == null || numLimit == 0 , pls check! num:%d", num);
            return null;
        }

        FeedbackLog.debug("FileDAO.query() start query name:%s , type:%d , num:%d ",
            name == null ? "any" : name, type, num);

        List<FileBean> fileList = null;

        Cursor cursor = null;
        SQLiteDatabase readableDB = null;
        FileDbHelper dbHelper = null;
        try {
            dbHelper = new FileDbHelper(context);
            // The writable database is used for reading as well, and is closed like the others in
            // finally.
            readableDB = dbHelper.getWritableDatabase();
            if (readableDB == null) {
                FeedbackLog.warn("getWritableDatabase fail, insert fail and return!");
                FeedbackLog.bug("Error:queryFile getWritableDatabase fail!");
                return null;
            }

            // Filters are joined with "and": name "x" with type 1 gives "_n = ?  and _t = 1" with
            // args ["x"]; a null name and negative type give no where clause and match all rows.
            StringBuffer whereLimit = new StringBuffer();
            String[] whereArgs = null;
            if (name != null) {
                if (whereLimit.length() > 0) {
                    whereLimit.append(" and ");
                }
                whereLimit.append("_n");
                whereLimit.append(" = ? ");
                whereArgs = new String[] {name};
            }
            if (type >= 0) {
                if (whereLimit.length() > 0) {
                    whereLimit.append(" and ");
                }
                whereLimit.append("_t");
                whereLimit.append(" = ");
                whereLimit.append(type);
            }

            // The limit is passed as a string and is null when num is negative, so SQLite returns
            // every match.
            cursor = readableDB.query("file", null,
                whereLimit.length() > 0 ? whereLimit.toString() : null, whereArgs, null, null, null,
                (num > 0 ? (num + "") : null));
            // The list is created only once a cursor exists, so null means failure while an empty
            // list means no matching rows.
            if (cursor != null) {
                fileList = new ArrayList<FileBean>();
                while (cursor.moveToNext()) {
                    FileBean file = toFileBean(cursor);
                    if (file == null) {
                        // Stops at the first row that cannot be converted, returning only the rows
                        // read before it.
                        break;
                    }

                    FeedbackLog.bug("queryFile: n:%s , sha:%s , tp:%d ,arh:%s", file.getFileName(),
                        file.getSid(), file.getFileType(), file.getArch());
                    fileList.add(file);
                }
            }
        } catch (Throwable e) {
            FeedbackLog.warn("Error in FileDAO.query() fail!");
            FeedbackLog.bug("Error:queryFile getWritableDatabase fail!");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (readableDB != null && readableDB.isOpen()) {
                readableDB.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }

            // -1 is logged when no list was produced.
            int fileListNum = -1;

            if (fileList != null) {
                fileListNum = fileList.size();
            }

            FeedbackLog.debug("FileDAO.query() end success %d", fileListNum);
            FeedbackLog.bug("queryFile result num %d", fileListNum);
        }

        return fileList;
    }

    /**
     * Returns null when the cursor is not positioned on a row or any column read throws; _id is
     * read with getInt and widened to long for cid.
     */
    private static FileBean toFileBean(Cursor cursor) {
        FileBean file = null;
        if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            file = new FileBean();
            try {
                file.setFileName(cursor.getString(cursor.getColumnIndex("_n")));
                file.setSid(cursor.getString(cursor.getColumnIndex("_sa")));
                file.setCid(cursor.getInt(cursor.getColumnIndex("_id")));
                file.setFileType(cursor.getInt(cursor.getColumnIndex("_t")));
                file.setSize(cursor.getLong(cursor.getColumnIndex("_sz")));
                file.setUploadTime(cursor.getLong(cursor.getColumnIndex("_ut")));
                file.setArch(cursor.getString(cursor.getColumnIndex("_ac")));
            } catch (Throwable e) {
                FeedbackLog.warn("Error:getFileBean fail!");
                FeedbackLog.bug("Error: getFileBean fail!");
                e.printStackTrace();
                file = null;
            }
        }
        return file;
    }

}
