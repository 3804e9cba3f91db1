package app.cache.migration

import o.u.a.b
import o.u.a.f.a

object CacheMigration2To3 : CacheMigration(2, 3) {
    /**
     * Existing contact rows get NULL in the new column.
     */
    override fun a(db: b) {
        (db as a).a.execSQL("ALTER TABLE `table_account_contact` ADD `avatar_frame_url` TEXT")
    }
}
