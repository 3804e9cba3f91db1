package app.cache.migration

import o.u.a.b
import o.u.a.f.a

object CacheMigration7To8 : CacheMigration(7, 8) {
    /**
     * Both NOT NULL columns need DEFAULT 0 to fill existing rows.
     */
    override fun a(db: b) {
        (db as a).a.execSQL("ALTER TABLE `table_account_contact` ADD `nickname_color` INTEGER NOT NULL DEFAULT 0")
        db.a.execSQL("ALTER TABLE `table_account_contact` ADD `update_time` INTEGER NOT NULL DEFAULT 0")
    }
}
