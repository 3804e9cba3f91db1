/*
 * Room database implementation that lazily builds three DAO objects and supplies the SQLite open
 * helper whose callback creates, validates and drops the cache tables. The DAO getters use
 * double-checked locking on the instance with volatile fields, so each DAO is built at most once
 * and then shared by all callers. createOpenHelper wraps a RoomOpenHelper delegate in a
 * SupportSQLiteOpenHelper taken from the configured factory. Room then calls createAllTables on a
 * fresh file, onValidateSchema after a migration, and onOpen each time the database opens, where
 * the invalidation tracker is bound to the live connection. clearAllTables empties every table
 * named in TABLES inside one transaction and must run off the main thread.
 */
package com.netease.android.cloudgame.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.HashMap;
import java.util.Set;

import app.account.db.AccountDao;
import app.account.db.AccountDatabase;
import app.account.db.AccountKvDao;
import app.account.db.AccountKvDaoImpl;
import game.config.dao.BaseGameConfigDao;
import game.config.dao.GameConfigDao;

public final class CacheDataBase_Impl extends CacheDataBase {
  /**
   * Cached DAO; volatile so that a thread reading it non-null outside the lock also sees the fully
   * built object.
   */
  public volatile AccountDao _accountDao;

  public volatile AccountKvDao _accountKvDao;

  public volatile BaseGameConfigDao _configDao;

  /**
   * Returns the cached DAO without locking once it is set; otherwise it checks again under the
   * instance lock, so two racing threads cannot each build their own AccountDatabase.
   */
  @Override
  public AccountDao getAccountDao() {
    if (_accountDao != null) {
      return _accountDao;
    } else {
      synchronized(this) {
        if(_accountDao == null) {
          _accountDao = new AccountDatabase(this);
        }
        return _accountDao;
      }
    }
  }

  /**
   * Same double-checked pattern as getAccountDao; it shares the instance lock with the other
   * getters, so building one DAO briefly blocks the first call to the others.
   */
  @Override
  public AccountKvDao getAccountKvDao() {
    if (_accountKvDao != null) {
      return _accountKvDao;
    } else {
      synchronized(this) {
        if(_accountKvDao == null) {
          _accountKvDao = new AccountKvDaoImpl(this);
        }
        return _accountKvDao;
      }
    }
  }

  /**
   * Lazily builds a GameConfigDao but hands it out as BaseGameConfigDao, so callers see only the
   * base type.
   */
  @Override
  public BaseGameConfigDao getConfigDao() {
    if (_configDao != null) {
      return _configDao;
    } else {
      synchronized(this) {
        if(_configDao == null) {
          _configDao = new GameConfigDao(this);
        }
        return _configDao;
      }
    }
  }

  /**
   * Schema identity that createAllTables writes into Room's master table; it is passed below as
   * both the identity hash and the legacy hash that RoomOpenHelper checks when the database opens.
   */
  private static final String IDENTITY_HASH = "cache_v8";

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(VERSION) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The unique index on account_key makes SQLite reject a second row with the same non-null
        // key, which gives one stored value per key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_account_kv` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `account_key` TEXT, `account_value` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_account_kv_account_key` ON `table_account_kv` (`account_key`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_account_push_notify` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `msg_id` TEXT, `msg_content` TEXT, `msg_time` INTEGER, `msg_local_flag` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_account_push_notify_msg_id` ON `table_account_push_notify` (`msg_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_account_push_notify_msg_local_flag` ON `table_account_push_notify` (`msg_local_flag`)");
        // Contacts carry two separate unique indexes, so both user_id and yunxin_acc_id must each
        // be unique across rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_account_contact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `yunxin_acc_id` TEXT, `nick_name` TEXT, `avatar` TEXT, `avatar_frame_url` TEXT, `nick_pinyin` TEXT, `relation` INTEGER NOT NULL, `nickname_color` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_account_contact_user_id` ON `table_account_contact` (`user_id`)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_account_contact_yunxin_acc_id` ON `table_account_contact` (`yunxin_acc_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_account_contact_nick_pinyin` ON `table_account_contact` (`nick_pinyin`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_account_contact_relation` ON `table_account_contact` (`relation`)");
        // Vote status rows are keyed by the vote_id text itself, with no autoincrement id, so
        // writing the same vote_id again conflicts with the existing row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_livegame_vote_status` (`vote_id` TEXT NOT NULL, `status_flag` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`vote_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_livegame_vote_status_update_time` ON `table_livegame_vote_status` (`update_time`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_group_sys_notice` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notice_type` INTEGER NOT NULL, `invitor_id` TEXT, `invitor_name` TEXT, `invited_id` TEXT, `invited_name` TEXT, `operator_id` TEXT, `operator_icon` TEXT, `operator_name` TEXT, `notice_msg` TEXT, `tid` TEXT, `notice_time` INTEGER NOT NULL, `notice_uuid` TEXT, `processed` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_id` ON `table_group_sys_notice` (`id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_tid` ON `table_group_sys_notice` (`tid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_notice_time` ON `table_group_sys_notice` (`notice_time`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_notice_uuid` ON `table_group_sys_notice` (`notice_uuid`)");
        // Game config rows are keyed by game_code, which cannot be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_game_config` (`game_code` TEXT NOT NULL, `confirm_detail` TEXT, PRIMARY KEY(`game_code`))");
        // The master table and its identity row are written in the same create pass, so the next
        // open finds a matching hash.
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops each table named in TABLES; IF EXISTS keeps the loop going when a table is already
        // gone.
        for (String table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is guarded.
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the tracker is set up and the user callbacks run, so
        // that both work on a usable database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step is applied.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        for (String table : TABLES) {
          // A table passes as long as it exists with at least one column; column types and indexes
          // are not compared. The first table that fails stops the check and names itself in the
          // message.
          if (TableInfo.read(_db, table).columns.isEmpty()) {
            return new RoomOpenHelper.ValidationResult(false, table + " missing after migration");
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the configuration, and the configured factory decides which SQLite
    // helper is used.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both mapping tables are empty, so the tracker watches exactly the names in TABLES, with no
    // views or shadow tables.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All deletes share one transaction: if any DELETE throws, endTransaction runs without
    // setTransactionSuccessful and the transaction rolls back, so no table is left half cleared.
    try {
      super.beginTransaction();
      for (String table : TABLES) {
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }
}
