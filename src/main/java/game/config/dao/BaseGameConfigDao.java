/*
 * An upsert built from two abstract calls: update runs first, and only when it changes no row is a
 * new GameSession with the game code and detail inserted.
 */
package game.config.dao;

import app.keyvalue.GameSession;

/**
 * Room DAO of table_game_config; GameConfigDao is its generated implementation.
 */
public abstract class BaseGameConfigDao {
    public abstract void insert(GameSession session);

    /** Returns the number of rows changed. */
    public abstract int update(String confirmDetail, String gameCode);

    /** Sets the game's confirm_detail, adding the row if the game has none yet. */
    public void updateConfirmDetail(String confirmDetail, String gameCode) {
        if (update(confirmDetail, gameCode) == 0) {
            insert(new GameSession(gameCode, confirmDetail));
        }
    }
}
