package app.account.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.keyvalue.AccKeyValue;

import java.util.concurrent.atomic.AtomicBoolean;

import o.s.h;
import o.s.j;
import o.u.a.f.f;

/**
 * Room DAO for table_account_kv, looked up by account_key.
 */
public final class AccountKvDaoImpl implements AccountKvDao {
  public final RoomDatabase __db;

  public final o.s.b<AccKeyValue> __insertionAdapterOfAccKeyValue;

  public final j __preparedStmtOfUpdateValue;

  public AccountKvDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccKeyValue = new o.s.b<AccKeyValue>(__db) {
      @Override
      public String b() {
        // nullif(?, 0) binds a zero timestamp as NULL, so SQLite assigns a new id; REPLACE
        // overwrites a row with the same id.
        return "INSERT OR REPLACE INTO `table_account_kv` (`id`,`account_key`,`account_value`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void d(f stmt, AccKeyValue value) {
        // The timestamp field is stored in the id column.
        stmt.a.bindLong(1, value.timestamp);
        if (value.key == null) {
          stmt.a.bindNull(2);
        } else {
          stmt.a.bindString(2, value.key);
        }
        if (value.value == null) {
          stmt.a.bindNull(3);
        } else {
          stmt.a.bindString(3, value.value);
        }
      }
    };
    this.__preparedStmtOfUpdateValue = new j(__db) {
      @Override
      public String b() {
        // A null key binds NULL, and "= NULL" matches no row, so nothing is updated.
        final String _query = "UPDATE table_account_kv SET account_value = ? WHERE account_key = ?";
        return _query;
      }
    };
    new AtomicBoolean(false);
  }

  @Override
  public void insert(AccKeyValue kv) {
    __db.e();
    __db.f();
    try {
      __insertionAdapterOfAccKeyValue.e(kv);
      __db.m();
    } finally {
      __db.i();
    }
  }

  @Override
  public void updateValue(String key, String value) {
    __db.e();
    final f _stmt = __preparedStmtOfUpdateValue.a();
    if (value == null) {
      _stmt.a.bindNull(1);
    } else {
      _stmt.a.bindString(1, value);
    }
    if (key == null) {
      _stmt.a.bindNull(2);
    } else {
      _stmt.a.bindString(2, key);
    }
    __db.f();
    try {
      _stmt.a();
      __db.m();
    } finally {
      __db.i();
      __preparedStmtOfUpdateValue.c(_stmt);
    }
  }

  @Override
  public AccKeyValue findByKey(String key) {
    // Only the first matching row is read; no match, or a null key, gives null.
    final String _sql = "SELECT * FROM table_account_kv WHERE account_key = ?";
    final h _statement = h.c(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.d(_argIndex);
    } else {
      _statement.e(_argIndex, key);
    }
    __db.e();
    final Cursor _cursor = o.s.l.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTimestamp = n.a.a.a.a.B(_cursor, "id");
      final int _cursorIndexOfKey = n.a.a.a.a.B(_cursor, "account_key");
      final int _cursorIndexOfValue = n.a.a.a.a.B(_cursor, "account_value");
      final AccKeyValue _result;
      if (_cursor.moveToFirst()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _result = new AccKeyValue(_tmpKey,_tmpValue);
        final long _tmpTimestamp;
        // The id column is read back into the timestamp field.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.timestamp = _tmpTimestamp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.f();
    }
  }
}
