/*
 * Callbacks for database open, table change and close; DataBaseManager both implements them and
 * dispatches them.
 */
package app.cache

import com.netease.android.cloudgame.db.AbstractDataBase

interface DataBaseListener {
    fun onOpened(db: AbstractDataBase)

    fun onTablesChanged(db: AbstractDataBase, tables: Set<String>)

    fun onClosed(db: AbstractDataBase)
}
