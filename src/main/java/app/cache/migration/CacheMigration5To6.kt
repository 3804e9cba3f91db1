package app.cache.migration

import o.u.a.b
import o.u.a.f.a

object CacheMigration5To6 : CacheMigration(5, 6) {
    /**
     * The sync triggers sit on table_account_contact, so they are dropped first and do not outlive
     * the FTS table.
     */
    override fun a(db: b) {
        (db as a).a.execSQL("DROP TRIGGER IF EXISTS `room_fts_content_sync_table_fts_contact_BEFORE_UPDATE`")
        db.a.execSQL("DROP TRIGGER IF EXISTS `room_fts_content_sync_table_fts_contact_BEFORE_DELETE`")
        db.a.execSQL("DROP TRIGGER IF EXISTS `room_fts_content_sync_table_fts_contact_AFTER_UPDATE`")
        db.a.execSQL("DROP TRIGGER IF EXISTS `room_fts_content_sync_table_fts_contact_AFTER_INSERT`")
        db.a.execSQL("DROP TABLE IF EXISTS `table_fts_contact`")
    }
}
