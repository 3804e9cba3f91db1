/*
 * Builds one Room database per user id and wires it up in a fixed order. The builder gets the
 * migrations and an open callback, a table observer is registered on the invalidation tracker, and
 * then an open task is posted to the main thread. The static instance holds the current user's
 * database, and isOpen marks one that has been retired.
 */
package com.netease.android.cloudgame.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.migration.Migration;

import java.io.File;

import app.account.db.AccountDao;
import app.account.db.AccountKvDao;
import app.cache.CacheDbCallback;
import app.cache.OpenDbTask;
import app.cache.TableChangeObserver;
import com.netease.android.cloudgame.application.CGApp;
import game.config.dao.BaseGameConfigDao;

/**
 * The per-user cache database (schema version 8), one file per uid.
 */
public abstract class CacheDataBase extends AbstractDataBase {
    public static final int VERSION = 8;

    /** Every table of the current schema; all are watched for changes. */
    public static final String[] TABLES = {"table_account_kv", "table_account_push_notify", "table_account_contact",
            "table_livegame_vote_status", "table_group_sys_notice", "table_game_config"};

    /** The database of the logged-in user; guarded by the CacheDataBase class lock (AppCore). */
    public static CacheDataBase instance;

    /** Cleared by AppCore on logout, before close(); a cleared database is never reused. */
    public volatile boolean isOpen = true;

    public abstract AccountDao getAccountDao();

    public abstract AccountKvDao getAccountKvDao();

    public abstract BaseGameConfigDao getConfigDao();

    /**
     * Builds the database of uid at databases/uid/cache.db; the file is opened (and migrated) on
     * first use, e.g. by DbCheckpointTask. DataBaseManager hears of it being opened and of every
     * table change.
     */
    public static CacheDataBase create(Context app, String uid, Migration[] migrations) {
        // getDatabasePath(uid) is used as a directory, giving databases/<uid>/cache.db, so each
        // user's file lives apart from the others.
        String name = new File(app.getDatabasePath(uid), "cache.db").getAbsolutePath();
        CacheDataBase db = Room.databaseBuilder(app, CacheDataBase.class, name)
                .addMigrations(migrations)
                .addCallback(new CacheDbCallback())
                .build();
        // Added before the open task is posted, so the observer is in place by the time the file
        // is first opened.
        db.getInvalidationTracker().addObserver(new TableChangeObserver(db, TABLES));
        CGApp.getMainHandler().post(new OpenDbTask(db));
        return db;
    }
}
