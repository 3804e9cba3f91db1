/*
 * Version 4 to 5 adds pinyin and relation columns with indexes to contacts, builds a full-text
 * index over contacts and creates the group notice table. Columns exist before their indexes, and
 * the FTS table exists before its rebuild.
 */
package app.cache.migration

import androidx.sqlite.db.SupportSQLiteDatabase

object CacheMigration4To5 : CacheMigration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `table_account_contact` ADD `nick_pinyin` TEXT")
        // An added NOT NULL column needs a default, so existing rows get relation 0.
        db.execSQL("ALTER TABLE `table_account_contact` ADD `relation` INTEGER NOT NULL DEFAULT 0")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_account_contact_nick_pinyin` ON `table_account_contact` (`nick_pinyin`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_account_contact_relation` ON `table_account_contact` (`relation`)")
        // This is an external-content FTS4 table: it reads row values from the contact table.
        // user_id and yunxin_acc_id are stored but excluded from full-text matching.
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `table_fts_contact` USING FTS4(`user_id` TEXT, `yunxin_acc_id` TEXT, `nick_name` TEXT, content=`table_account_contact`, notindexed=`user_id`, notindexed=`yunxin_acc_id`)")
        // The FTS4 rebuild command fills the index from rows already in the contact table; without
        // it they would not be searchable.
        db.execSQL("INSERT INTO `table_fts_contact`(`table_fts_contact`) VALUES ('rebuild')")
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_group_sys_notice` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notice_type` INTEGER NOT NULL, `invitor_id` TEXT, `invitor_name` TEXT, `invited_id` TEXT, `invited_name` TEXT, `operator_id` TEXT, `operator_icon` TEXT, `operator_name` TEXT, `notice_msg` TEXT, `tid` TEXT, `notice_time` INTEGER NOT NULL, `notice_uuid` TEXT, `processed` INTEGER NOT NULL)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_id` ON `table_group_sys_notice` (`id`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_tid` ON `table_group_sys_notice` (`tid`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_notice_time` ON `table_group_sys_notice` (`notice_time`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_notice_uuid` ON `table_group_sys_notice` (`notice_uuid`)")
    }
}
