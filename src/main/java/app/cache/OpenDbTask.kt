/*
 * Runnable that reports the given cache database as opened to DataBaseManager.
 */
package app.cache

import com.netease.android.cloudgame.db.CacheDataBase

class OpenDbTask(private val db: CacheDataBase) : Runnable {
    override fun run() {
        DataBaseManager.onOpened(db)
    }
}
