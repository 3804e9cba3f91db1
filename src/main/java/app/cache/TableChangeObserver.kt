/*
 * Room invalidation observer for the given tables. Each invalidation is posted through
 * CGApp.getHandler() and then passed to DataBaseManager.onTablesChanged, which posts once more per
 * listener.
 */
package app.cache

import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.CacheDataBase
import androidx.room.InvalidationTracker

class TableChangeObserver(private val db: CacheDataBase, tableNames: Array<out String>) : InvalidationTracker.Observer(tableNames) {
    override fun onInvalidated(tables: Set<String>) {
        CGApp.getHandler().post {
            DataBaseManager.onTablesChanged(db, tables)
        }
    }
}
