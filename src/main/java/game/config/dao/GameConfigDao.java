package game.config.dao;

import androidx.room.RoomDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

import app.keyvalue.GameSession;
import o.s.b;
import o.s.j;
import o.u.a.f.f;

/**
 * The SQL strings below must match the columns of table_game_config and the binding order used for
 * them.
 */
public final class GameConfigDao extends BaseGameConfigDao {
    public final RoomDatabase __db;

    public final b<GameSession> __insertionAdapterOfGameSession;

    public final j __preparedStmtOfUpdateConfirmDetail;

    public GameConfigDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGameSession = new b<GameSession>(__db) {
            @Override
            public String b() {
                // On a unique-key conflict, the existing row is replaced instead of the insert
                // failing.
                return "INSERT OR REPLACE INTO `table_game_config` (`game_code`,`confirm_detail`) VALUES (?,?)";
            }

            @Override
            public void d(f stmt, GameSession value) {
                // Binding indices are 1-based and follow the column list: 1 is game_code and 2 is
                // confirm_detail. Null fields bind SQL NULL.
                if (value.gameCode == null) {
                    stmt.a.bindNull(1);
                } else {
                    stmt.a.bindString(1, value.gameCode);
                }
                if (value.extra == null) {
                    stmt.a.bindNull(2);
                } else {
                    stmt.a.bindString(2, value.extra);
                }
            }
        };
        this.__preparedStmtOfUpdateConfirmDetail = new j(__db) {
            @Override
            public String b() {
                // Placeholder order is confirm_detail first, then game_code.
                return "UPDATE  table_game_config SET confirm_detail = ? WHERE game_code = ?";
            }
        };
        new AtomicBoolean(false);
    }

    @Override
    public void updateConfirmDetail(String confirmDetail, String gameCode) {
        this.__db.f();
        try {
            super.updateConfirmDetail(confirmDetail, gameCode);
            this.__db.m();
        } finally {
            // This call sits in finally so it runs even when the update throws.
            this.__db.i();
        }
    }


}
