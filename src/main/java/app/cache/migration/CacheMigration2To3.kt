/*
 * Version 2 to 3 adds a nullable avatar_frame_url column to contacts; existing rows get NULL.
 */
package app.cache.migration

import androidx.sqlite.db.SupportSQLiteDatabase

object CacheMigration2To3 : CacheMigration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `table_account_contact` ADD `avatar_frame_url` TEXT")
    }
}
