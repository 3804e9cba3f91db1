/*
 * Room migration base for one version step; subclasses must implement migrate.
 */
package app.cache.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

abstract class CacheMigration(val startVersion: Int, val endVersion: Int) : Migration(startVersion, endVersion) {

    abstract override fun migrate(db: SupportSQLiteDatabase)
}
