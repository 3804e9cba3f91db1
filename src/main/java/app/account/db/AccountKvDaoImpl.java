/*
 * Room data-access code for the table_account_kv table. It inserts or replaces a row, rewrites the
 * value stored under a key, and reads one row back by key. Each write runs inside its own Room
 * transaction. The entity's timestamp property is stored in and read from the id column.
 */
package app.account.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.keyvalue.AccKeyValue;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AccountKvDaoImpl implements AccountKvDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<AccKeyValue> __insertionAdapterOfAccKeyValue;

  public final SharedSQLiteStatement __preparedStmtOfUpdateValue;

  public AccountKvDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccKeyValue = new EntityInsertionAdapter<AccKeyValue>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes and rewrites a row that clashes on a unique or primary key.
        // nullif turns a bound timestamp of 0 into NULL, so a new entity with timestamp 0 inserts
        // a NULL id rather than the number 0.
        return "INSERT OR REPLACE INTO `table_account_kv` (`id`,`account_key`,`account_value`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccKeyValue value) {
        // Parameter 1 is the id column, so the entity's timestamp is what ends up as the row id.
        stmt.bindLong(1, value.getTimestamp());
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValue());
        }
      }
    };
    this.__preparedStmtOfUpdateValue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_account_kv SET account_value = ? WHERE account_key = ?";
        return _query;
      }
    };
    new AtomicBoolean(false);
  }

  @Override
  public void insert(AccKeyValue kv) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccKeyValue.insert(kv);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateValue(String key, String value) {
    __db.assertNotSuspendingTransaction();
    // The statement is shared and reused; the release in the finally block returns it even when
    // the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateValue.acquire();
    if (value == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, value);
    }
    // A null key binds NULL, and "account_key = NULL" is never true in SQL, so the update then
    // changes no row.
    if (key == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, key);
    }
    __db.beginTransaction();
    try {
      // Only existing rows whose key matches are changed; when no row has the key, nothing is
      // inserted and the affected-row count is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateValue.release(_stmt);
    }
  }

  @Override
  public AccKeyValue findByKey(String key) {
    final String _sql = "SELECT * FROM table_account_kv WHERE account_key = ?";
    // Takes a pooled query with one argument slot; it goes back to the pool in the finally block
    // after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with updateValue, a null key binds NULL, matches no row, and so makes the method return
    // null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "account_key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "account_value");
      final AccKeyValue _result;
      // Only the first matching row is read; when no row matches, the result is null.
      if (_cursor.moveToFirst()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        // The entity is built from key and value only; the id column is copied into its timestamp
        // afterwards.
        _result = new AccKeyValue(_tmpKey,_tmpValue);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
