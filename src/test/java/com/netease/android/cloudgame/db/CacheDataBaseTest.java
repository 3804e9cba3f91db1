/*
 * Robolectric tests of the account cache database: a hand-built version-1 file is migrated to
 * version 8, the key-value and game-config DAOs are exercised, and open, table-change and close
 * events are checked as they reach DataBaseManager listeners. Every test opens its database
 * through open(), which creates it and runs the checkpoint task on the single worker thread. All
 * later DAO calls and queries also go through offMain, so they run on that same thread one after
 * another. Listener callbacks are delivered through the main looper, so the listener test idles it
 * before checking events. tearDown closes the database and stops the worker.
 */
package com.netease.android.cloudgame.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.room.migration.Migration;

import app.cache.CloseDbTask;
import app.cache.DataBaseListener;
import app.cache.DataBaseManager;
import app.cache.DbCheckpointTask;
import app.cache.migration.*;
import app.keyvalue.AccKeyValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDataBaseTest {
    /**
     * Room picks migrations by their start and end versions and chains them from 1 up to 8. The
     * migration test expects version 8 with the old row kept, so every step has to be listed.
     */
    private static final Migration[] MIGRATIONS = {CacheMigration1To2.INSTANCE, CacheMigration2To3.INSTANCE,
            CacheMigration3To4.INSTANCE, CacheMigration4To5.INSTANCE, CacheMigration5To6.INSTANCE,
            CacheMigration6To7.INSTANCE, CacheMigration7To8.INSTANCE};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A single thread runs the submitted tasks in order, so the create-and-checkpoint step always
     * finishes before any query a test makes.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Set by open() and closed in tearDown. It stays null when a test fails before opening.
     */
    private CacheDataBase db;

    @After
    public void tearDown() {
        if (db != null) db.close();
        // shutdownNow interrupts any task still running, so a hung database call cannot keep the
        // worker alive after the test.
        worker.shutdownNow();
    }

    /** Room refuses database work on the main thread, which is the test's thread. */
    private <T> T offMain(Callable<T> call) throws Exception {
        // get() blocks the test thread until the task ends. An exception thrown in the task comes
        // back wrapped in ExecutionException and fails the test.
        return worker.submit(call).get();
    }

    private CacheDataBase open(String uid) throws Exception {
        // A database for a uid lives in a directory of that name. The migration test places
        // cache.db inside it, and open() then finds and migrates that file, so the directory must
        // exist first.
        app.getDatabasePath(uid).mkdirs();
        db = CacheDataBase.create(app, uid, MIGRATIONS);
        // Running the checkpoint task on the worker right after create makes the first database
        // work happen off the main thread, before any test query.
        offMain(() -> { new DbCheckpointTask(db).run(); return null; });
        return db;
    }

    private List<String> columns(String table) throws Exception {
        return offMain(() -> {
            List<String> names = new ArrayList<>();
            // table_info returns one row per column, with the column name at index 1. A table that
            // does not exist returns no rows, so an empty list means the table is absent.
            try (Cursor c = db.query("PRAGMA table_info(`" + table + "`)", null)) {
                while (c.moveToNext()) names.add(c.getString(1));
            }
            return names;
        });
    }

    @Test
    public void migratesVersion1FileToVersion8() throws Exception {
        File dir = app.getDatabasePath("u1");
        dir.mkdirs();
        // Builds the old schema by hand: only the key-value table, holding one row.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(new File(dir, "cache.db"), null);
        v1.execSQL("CREATE TABLE `table_account_kv` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `account_key` TEXT, `account_value` TEXT)");
        v1.execSQL("INSERT INTO table_account_kv (account_key, account_value) VALUES (?, ?)", new Object[]{"name", "old"});
        // The user_version is set to 1 so that Room runs the whole 1→8 chain on open.
        v1.setVersion(1);
        v1.close();

        open("u1");

        // The version is read from the open helper after Room has finished migrating.
        assertEquals(8, (int) offMain(() -> db.getOpenHelper().getReadableDatabase().getVersion()));
        assertTrue(columns("table_account_contact").containsAll(java.util.Arrays.asList(
                "avatar_frame_url", "nick_pinyin", "relation", "nickname_color", "update_time")));
        // Comparing whole lists checks the column order as well as the names.
        assertEquals(java.util.Arrays.asList("vote_id", "status_flag", "update_time"), columns("table_livegame_vote_status"));
        assertEquals(java.util.Arrays.asList("game_code", "confirm_detail"), columns("table_game_config"));
        assertFalse(columns("table_group_sys_notice").isEmpty());
        assertFalse(columns("table_account_push_notify").isEmpty());
        assertTrue("fts table dropped in v6", columns("table_fts_contact").isEmpty());
        // The row written at version 1 must survive every migration step.
        assertEquals("old", offMain(() -> db.getAccountKvDao().findByKey("name")).getValue());
    }

    @Test
    public void keyValueInsertUpdateFind() throws Exception {
        open("u2");
        AccKeyValue found = offMain(() -> {
            db.getAccountKvDao().insert(new AccKeyValue("vip", "0"));
            // updateValue changes the value of an existing key, so the find that follows returns
            // "1" rather than "0".
            db.getAccountKvDao().updateValue("vip", "1");
            return db.getAccountKvDao().findByKey("vip");
        });
        assertEquals("1", found.getValue());
        // A key with no row yields null, not an exception.
        assertNull(offMain(() -> db.getAccountKvDao().findByKey("none")));
        // The key is unique: inserting it again replaces the row.
        assertEquals("2", offMain(() -> {
            db.getAccountKvDao().insert(new AccKeyValue("vip", "2"));
            return db.getAccountKvDao().findByKey("vip").getValue();
        }));
    }

    @Test
    public void gameConfigUpdateAddsMissingRow() throws Exception {
        open("u3");
        String detail = offMain(() -> {
            // Neither call finds an existing row for g1. The first one adds a row and the second
            // overwrites it, so the count of 1 proves no duplicate row is made.
            db.getConfigDao().updateConfirmDetail("a", "g1");
            db.getConfigDao().updateConfirmDetail("b", "g1");
            try (Cursor c = db.query("SELECT confirm_detail FROM table_game_config WHERE game_code = ?", new Object[]{"g1"})) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                return c.getString(0);
            }
        });
        assertEquals("b", detail);
    }

    @Test
    public void openChangeCloseReachListeners() throws Exception {
        List<String> events = new ArrayList<>();
        DataBaseListener listener = new DataBaseListener() {
            // Only this test's database: an account database a test before left open is replayed too, and its
            // table changes can still come in late.
            @Override public void onOpened(AbstractDataBase base) { if (base == db) events.add("open"); }
            @Override public void onTablesChanged(AbstractDataBase base, Set<String> tables) { if (base == db) events.add("changed " + tables); }
            @Override public void onClosed(AbstractDataBase base) { if (base == db) events.add("closed"); }
        };
        // Added before open so the open event is caught. The manager is a singleton, which is why
        // each callback filters on this test's db.
        DataBaseManager.INSTANCE.addListener(listener);
        open("u4");
        // The open notice is posted to the main looper and only arrives once the looper is idled.
        idleMain();
        assertEquals("[open]", events.toString());

        offMain(() -> { db.getAccountKvDao().insert(new AccKeyValue("k", "v")); return null; });
        // The table-change notice arrives asynchronously. This loop polls up to 100 times, 20 ms
        // apart, for about two seconds in all, idling the main looper each time.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(20);
            idleMain();
        }
        assertEquals("[open, changed [table_account_kv]]", events.toString());

        // A listener added while the database is open is told about it.
        List<String> late = new ArrayList<>();
        DataBaseManager.INSTANCE.addListener(new DataBaseListener() {
            @Override public void onOpened(AbstractDataBase base) { if (base == db) late.add("open"); }
            @Override public void onTablesChanged(AbstractDataBase base, Set<String> tables) { }
            @Override public void onClosed(AbstractDataBase base) { late.add("closed"); }
        });
        // The close task runs directly on the test thread. Both listeners then get onClosed after
        // the main looper is idled.
        new CloseDbTask(db).run();
        idleMain();
        assertEquals("[open, closed]", late.toString());
        // The close event is the last one the first listener recorded, after open and the table
        // change.
        assertEquals("closed", events.get(events.size() - 1));
    }

    private static void idleMain() {
        // Runs every message already queued on the main looper, at the current time of the paused
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
