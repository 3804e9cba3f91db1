/*
 * Version 6 to 7 creates the game-config table, one row per game_code, with a nullable
 * confirm_detail text.
 */
package app.cache.migration

import androidx.sqlite.db.SupportSQLiteDatabase

object CacheMigration6To7 : CacheMigration(6, 7) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_game_config` (`game_code` TEXT NOT NULL, `confirm_detail` TEXT, PRIMARY KEY(`game_code`))")
    }
}
