/*
 * Prefetch job: it looks up the content length of the official APK URL and, when the mini
 * download_office_switch flag is on, syncs the low-performance-phone customize setting.
 */
package app.mini.ui

import app.settings.MiniConfig2 as MiniConfig
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.network.ContentLengthCache

object MiniPrefetchTask : Runnable {
    override fun run() {
        ContentLengthCache.fetchContentLength(MiniConfig.getApkGameOfficeUrl())
        if(MiniConfig.getBoolean("mini", "download_office_switch", false)) {
            CustomizeSettings.syncCustomizeSettingsWithDefaults("judge_low_performance_phone", "wjdlglr_minimkt",true)
        }
    }
}
