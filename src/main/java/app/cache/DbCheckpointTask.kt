package app.cache

import com.netease.android.cloudgame.db.CacheDataBase

class DbCheckpointTask(private val db: CacheDataBase) : Runnable {
    override fun run() {
        // While db.isOpen is false this returns without touching db.openHelper.
        if (!db.isOpen) {
            return
        }
        val helper = db.openHelper
        helper.writableDatabase
    }
}
