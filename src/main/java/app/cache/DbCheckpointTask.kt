package app.cache

import com.netease.android.cloudgame.db.CacheDataBase

class DbCheckpointTask(private val db: CacheDataBase) : Runnable {
    override fun run() {
        // While db.j is false this returns without touching db.c.
        if (!db.j) {
            return
        }
        val helper = db.c
        helper.b()
    }
}
