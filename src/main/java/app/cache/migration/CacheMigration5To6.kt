/*
 * Version 5 to 6 drops the contact full-text table and the four content-sync triggers named after
 * it. IF EXISTS lets each statement pass when the object is already gone.
 */
package app.cache.migration

import androidx.sqlite.db.SupportSQLiteDatabase

object CacheMigration5To6 : CacheMigration(5, 6) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TRIGGER IF EXISTS `room_fts_content_sync_table_fts_contact_BEFORE_UPDATE`")
        db.execSQL("DROP TRIGGER IF EXISTS `room_fts_content_sync_table_fts_contact_BEFORE_DELETE`")
        db.execSQL("DROP TRIGGER IF EXISTS `room_fts_content_sync_table_fts_contact_AFTER_UPDATE`")
        db.execSQL("DROP TRIGGER IF EXISTS `room_fts_content_sync_table_fts_contact_AFTER_INSERT`")
        db.execSQL("DROP TABLE IF EXISTS `table_fts_contact`")
    }
}
