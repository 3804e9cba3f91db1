/*
 * Version 7 to 8 adds nickname_color and update_time to contacts as non-null integers; existing
 * rows get 0.
 */
package app.cache.migration

import androidx.sqlite.db.SupportSQLiteDatabase

object CacheMigration7To8 : CacheMigration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `table_account_contact` ADD `nickname_color` INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE `table_account_contact` ADD `update_time` INTEGER NOT NULL DEFAULT 0")
    }
}
