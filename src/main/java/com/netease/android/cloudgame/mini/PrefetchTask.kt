/*
 * Calls ContentLengthCache.fetchContentLength on the configured office APK URL. Then, only when
 * download_office_switch is on, it syncs two customize settings with their defaults.
 */
package com.netease.android.cloudgame.mini

import app.settings.MiniConfig2
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.network.ContentLengthCache

internal object PrefetchTask : Runnable {
    override fun run() {
        ContentLengthCache.fetchContentLength(MiniConfig2.getApkGameOfficeUrl())
        // The switch reads as false when unset, so the sync is skipped unless config turns it on.
        if (MiniConfig2.getBoolean("mini", "download_office_switch", false)) {
            CustomizeSettings.syncCustomizeSettingsWithDefaults(
                "judge_low_performance_phone",
                "wjdlglr_minimkt",
                true
            )
        }
    }
}
