package app.cache

import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.CacheDataBase
import o.s.e.c

class TableChangeObserver(private val db: CacheDataBase, tableNames: Array<out String>) : c(tableNames) {
    /**
     * Table changes are moved onto CGApp's handler before reaching DataBaseManager.
     */
    override fun b(tables: Set<String>) {
        CGApp.getHandler().post {
            DataBaseManager.onTablesChanged(db, tables)
        }
    }
}
