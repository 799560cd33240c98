/*
 * Exercises the DBHelper singleton on a real SQLite file under Robolectric: a fresh database at
 * version 7, and upgrades from files at version 5 and version 2. Each upgrade test first writes
 * water_mark_database directly with SQLiteDatabase, closes it, and then calls setContext; the
 * helper's getDatabase opens the file and brings it to version 7. Rows are read back through
 * query5 and WatermarkItem.loadFromCursor in readWatermark. The same method runs before and after
 * every test, closing and releasing the helper.
 */
package com.tencent.zebra.util.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.zebra.util.OldDataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The watermark database as DataManager drives it: created, upgraded and queried through DBHelper. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * The tests take both the helper's database path and the old databases' files from this
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test starts on a database of its own, whatever an earlier test's screens left open. */
    @Before
    @After
    public void tearDown() {
        DBHelper.getInstance().closeDatabase();
        DBHelper.getInstance().release();
    }

    private static WatermarkItem readWatermark(DBHelper helper, String sid) {
        Cursor cursor = helper.query5("TABLE_WATERMARK", "SID='" + sid + "'");
        try {
            // A missing row fails with "no row" and the sid, and the finally block still closes
            // the cursor.
            assertTrue("no row " + sid, cursor.moveToNext());
            WatermarkItem item = new WatermarkItem();
            item.loadFromCursor(cursor);
            return item;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void newDatabaseTakesTheTablesAndKeepsCountsAndPaths() {
        DBHelper helper = DBHelper.getInstance();
        helper.setContext(app);
        // A file opened for the first time reports version 7 straight away.
        assertEquals(7, helper.getDatabase().getVersion());
        // The test creates both tables itself before inserting anything.
        helper.execSQL(WatermarkTypeItem.CREATE_TABLE_SQL);
        helper.execSQL(WatermarkItem.CREATE_TABLE_SQL);
        assertTrue(helper.tableExists("TABLE_WATERMARK"));

        WatermarkTypeItem type = new WatermarkTypeItem();
        type.setTid("place");
        type.setCurMarkNum(2);
        helper.insertWmType(type);
        helper.updateWmTypeLegalCount("place", 0);
        helper.adjustWmTypeLegalCount("place", false);
        Cursor cursor = helper.query5("TABLE_MARK_TYPE", "");
        assertTrue(cursor.moveToNext());
        WatermarkTypeItem storedType = new WatermarkTypeItem();
        storedType.loadFromCursor(cursor);
        cursor.close();
        // Starting from CurMarkNum 2, after the legal count is set to 0 and one adjust is made
        // with false, the stored row reads CurMarkNum 1.
        assertEquals(1, storedType.getCurMarkNum());

        WatermarkItem item = new WatermarkItem();
        item.setSid("week");
        item.setTid("place");
        helper.insertWmItem(item);
        helper.updateWmItemLocalIndex("week", 4);
        // The return value is the number of rows changed: 1 for the stored sid, and 0 for a sid
        // that was never inserted.
        assertEquals(1, helper.updateWmItemResPath("week", "/res/week", "week.wmc"));
        assertEquals(0, helper.updateWmItemResPath("missing", "/res/missing", "missing.wmc"));

        WatermarkItem stored = readWatermark(helper, "week");
        assertEquals(4, stored.getLocalIndex());
        assertEquals("/res/week", stored.getResPath());
        assertEquals("week.wmc", stored.getMainFile());
        // Enable reads 1 even though the test never set it.
        assertEquals(1, stored.getEnable());
    }

    @Test
    public void versionFiveDatabaseIsUpgradedWithRenamedIdsAndResetVersions() {
        // The upgrade works on resource folders under filesDir/StoryCam, so the old folder must
        // exist for its move to be checked.
        File resources = new File(app.getFilesDir(), "StoryCam");
        File oldFolder = new File(resources, "oldWeek");
        assertTrue(oldFolder.mkdirs());
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("water_mark_database"), null);
        old.execSQL(WatermarkTypeItem.CREATE_TABLE_SQL);
        // The watermark table is created from this explicit column list instead of
        // CREATE_TABLE_SQL, the way a version 5 file holds it.
        old.execSQL("CREATE TABLE TABLE_WATERMARK ( SID TEXT PRIMARY KEY, NAME TEXT, SIZE INTEGER, THUMBURL TEXT,"
                + " URL TEXT, APPV INTEGER, MASK INTEGER, TID TEXT, RESPATH TEXT, PICTHUMBPATH TEXT, EXTENSION BLOB,"
                + " CREATETIME TEXT, NEW_ITEM INTEGER, JSNURL TEXT, MAIN_FILE TEXT, LOCAL_INDEX INTEGER, SVR_INDEX INTEGER)");
        // TABLE_SCENE_ITEM is there only so the upgrade can be seen dropping it.
        old.execSQL("CREATE TABLE TABLE_SCENE_ITEM ( SID TEXT )");
        old.execSQL("INSERT INTO TABLE_MARK_TYPE (TID) VALUES ('oldPlace')");
        old.execSQL("INSERT INTO TABLE_WATERMARK (SID, TID, APPV, RESPATH, MAIN_FILE) VALUES (?, ?, 3, ?, 'a.wmc')",
                new Object[] { "oldWeek", "oldPlace", oldFolder.getAbsolutePath() });
        old.setVersion(5);
        old.close();
        // These maps tell the upgrade that oldWeek becomes week and oldPlace becomes place; the
        // item map is expected to be empty afterwards.
        OldDataUtil.getOldItems().put("oldWeek", "week");
        OldDataUtil.getOldTypes().put("oldPlace", "place");

        DBHelper helper = DBHelper.getInstance();
        helper.setContext(app);
        assertEquals(7, helper.getDatabase().getVersion());

        assertFalse(helper.tableExists("TABLE_SCENE_ITEM"));
        Cursor types = helper.query5("TABLE_MARK_TYPE", "");
        // The type table comes out empty, although one row was put into it.
        assertEquals(0, types.getCount());
        types.close();
        WatermarkItem item = readWatermark(helper, "week");
        assertEquals("place", item.getTid());
        // The stored APPV of 3 reads back as 1, and CurVer as 0.
        assertEquals(1, item.getAppv());
        assertEquals(0, item.getCurVer());
        assertEquals(1, item.getEnable());
        // The resource folder follows the new id: StoryCam/oldWeek is moved to StoryCam/week, and
        // RESPATH is rewritten to match.
        assertEquals(new File(resources, "week").getAbsolutePath(), item.getResPath());
        assertTrue(new File(resources, "week").isDirectory());
        assertFalse(oldFolder.exists());
        assertTrue(OldDataUtil.getOldItems().isEmpty());
    }

    @Test
    public void versionTwoDatabaseResetsEveryRowWhoseOldTemplateCannotBeConverted() throws IOException {
        // Guards the reset of unconvertible rows against reopening the database that is being upgraded.
        File folder = new File(app.getFilesDir(), "StoryCam");
        assertTrue(folder.mkdirs());
        // bad.wmcx exists but holds plain text, while gone.wmcx is never written, so the two rows
        // cover an unreadable template and a missing one.
        Files.write(new File(folder, "bad.wmcx").toPath(), "garbage".getBytes(StandardCharsets.UTF_8));
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("water_mark_database"), null);
        old.execSQL("CREATE TABLE TABLE_WATERMARK ( SID TEXT PRIMARY KEY, NAME TEXT, SIZE INTEGER, THUMBURL TEXT,"
                + " URL TEXT, APPV INTEGER, MASK INTEGER, TID TEXT, RESPATH TEXT, PICTHUMBPATH TEXT, EXTENSION BLOB,"
                + " CREATETIME TEXT, NEW_ITEM INTEGER, JSNURL TEXT, MAIN_FILE TEXT, LOCAL_INDEX INTEGER, SVR_INDEX INTEGER)");
        old.execSQL("INSERT INTO TABLE_WATERMARK (SID, RESPATH, MAIN_FILE) VALUES ('bad', ?, 'bad.wmcx')",
                new Object[] { folder.getAbsolutePath() });
        old.execSQL("INSERT INTO TABLE_WATERMARK (SID, RESPATH, MAIN_FILE) VALUES ('gone', ?, 'gone.wmcx')",
                new Object[] { folder.getAbsolutePath() });
        old.setVersion(2);
        old.close();

        DBHelper helper = DBHelper.getInstance();
        helper.setContext(app);
        assertEquals(7, helper.getDatabase().getVersion());

        // Both rows survive, with their resource path and main file cleared to null.
        for (String sid : new String[] { "bad", "gone" }) {
            WatermarkItem item = readWatermark(helper, sid);
            assertNull(sid, item.getResPath());
            assertNull(sid, item.getMainFile());
        }
    }
}
