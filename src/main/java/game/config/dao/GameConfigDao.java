/*
 * Persists GameSession rows in table_game_config through Room: the constructor prepares an
 * insert-or-replace adapter and a reusable UPDATE statement, both bound to the same database.
 * insert and update each open a transaction, run one statement and commit only if it finished
 * without throwing. updateConfirmDetail instead wraps the superclass's own implementation in a
 * transaction, so whatever that issues commits or rolls back as one unit.
 */
package game.config.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

import app.keyvalue.GameSession;

public final class GameConfigDao extends BaseGameConfigDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<GameSession> __insertionAdapterOfGameSession;

    public final SharedSQLiteStatement __preparedStmtOfUpdateConfirmDetail;

    public GameConfigDao(RoomDatabase __db) {
        this.__db = __db;
        // REPLACE makes a row that conflicts with the table's unique constraints overwrite the
        // existing one instead of raising an error. bind turns a null game code or extra into SQL
        // NULL, and the session's extra value is what lands in confirm_detail.
        this.__insertionAdapterOfGameSession = new EntityInsertionAdapter<GameSession>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `table_game_config` (`game_code`,`confirm_detail`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GameSession value) {
                if (value.getGameCode() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getGameCode());
                }
                if (value.getExtra() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getExtra());
                }
            }
        };
        // One compiled UPDATE shared across calls; update acquires it, binds fresh arguments each
        // time, and hands it back with release in its finally block so the next caller can reuse
        // it.
        this.__preparedStmtOfUpdateConfirmDetail = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE  table_game_config SET confirm_detail = ? WHERE game_code = ?";
            }
        };
        new AtomicBoolean(false);
    }

    @Override
    public void insert(GameSession session) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfGameSession.insert(session);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(String confirmDetail, String gameCode) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateConfirmDetail.acquire();
        if (confirmDetail == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, confirmDetail);
        }
        _stmt.bindString(2, gameCode);
        this.__db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateConfirmDetail.release(_stmt);
        }
    }

    @Override
    public void updateConfirmDetail(String confirmDetail, String gameCode) {
        // When the superclass call throws, endTransaction runs without setTransactionSuccessful,
        // so every statement it issued is rolled back together.
        this.__db.beginTransaction();
        try {
            super.updateConfirmDetail(confirmDetail, gameCode);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }


}
