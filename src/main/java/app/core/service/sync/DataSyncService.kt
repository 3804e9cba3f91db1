/*
 * Asks MiniConfig to sync the "mini" group and marks the service synced when that finishes;
 * DataSyncInitTask starts the first sync.
 */
package app.core.service.sync

import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.MiniConfig
import app.log.Logger2

/** Keeps the server-driven mini config ("mini" group) in step with the server. */
class DataSyncService {
    val tag = "DataSyncService"
    @Volatile
    var synced = false

    fun sync(onFinish: Runnable? = null) {
        MiniConfig.syncFromServer("mini", Runnable {
            // Set only inside the completion callback, so synced stays false until MiniConfig runs
            // it.
            synced = true
            Logger2.info(tag, "synced")
            onFinish?.run()
        })
    }
}

/** Runs the first sync at app start (AppCore.onPrivacyAgree). */
class DataSyncInitTask(private val service: DataSyncService) : Runnable {
    override fun run() {
        // The sync is started on the UI thread, whatever thread runs this task.
        CGApp.runOnUiThread { service.sync() }
    }
}
