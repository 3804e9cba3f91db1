/*
 * Runnable that reports the given cache database as closed to DataBaseManager.
 */
package app.cache

import com.netease.android.cloudgame.db.CacheDataBase

class CloseDbTask(private val db: CacheDataBase) : Runnable {
    override fun run() {
        DataBaseManager.onClosed(db)
    }
}
