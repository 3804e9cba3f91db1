/*
 * Singleton that tracks open cache databases and passes open, table-change and close events on to
 * registered listeners. Each event posts one callback per listener through CGApp.getHandler().
 * Both sets are read and changed only while holding the lock on listeners.
 */
package app.cache

import app.log.Logger2
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.AbstractDataBase

object DataBaseManager : DataBaseListener {
    private const val TAG = "DataBaseManager"

    private val listeners = HashSet<DataBaseListener>()

    /**
     * The HashSet keeps one entry when the same db opens twice. addListener replays onOpened once
     * for each entry.
     */
    private val openDatabases = HashSet<AbstractDataBase>()

    override fun onOpened(db: AbstractDataBase) {
        Logger2.info(TAG, "dataBase [cache] open")
        synchronized(listeners) {
            openDatabases.add(db)
            listeners.forEach { listener ->
                CGApp.getHandler().post { listener.onOpened(db) }
            }
        }
    }

    override fun onTablesChanged(db: AbstractDataBase, tables: Set<String>) {
        Logger2.info(TAG, "tables $tables changed, dataBase [cache]")
        synchronized(listeners) {
            listeners.forEach { listener ->
                CGApp.getHandler().post { listener.onTablesChanged(db, tables) }
            }
        }
    }

    /**
     * A late listener still gets onOpened for each database open now. Adding the same listener
     * again keeps one entry but replays the events again.
     */
    fun addListener(listener: DataBaseListener) {
        synchronized(listeners) {
            listeners.add(listener)
            // 通知已打开的
            if (openDatabases.isNotEmpty()) {
                openDatabases.forEach {
                    CGApp.getHandler().post { listener.onOpened(it) }
                }
            }
        }
    }

    override fun onClosed(db: AbstractDataBase) {
        Logger2.info(TAG, "dataBase [cache] closed")
        synchronized(listeners) {
            // The database is removed before notifying, so listeners added later are not told it
            // is open.
            openDatabases.remove(db)
            listeners.forEach { listener ->
                CGApp.getHandler().post { listener.onClosed(db) }
            }
        }
    }
}
