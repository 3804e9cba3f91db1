package app.mini

import android.app.Activity
import android.content.Context
import com.netease.android.cloudgame.plugin.export.interfaces.BizType
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl
import app.plugin.PluginModule

interface MiniPlatformManager : PluginModule {
    fun getActivityDelegate(activity: Activity): MiniActivityDelegate
    fun getBizController(type: BizType): MiniLaunchCallback
    fun isReady(): Boolean
    fun init(context: Context, callback: BooleanCallback)
    fun onCreate()
    fun getConfig(key: ConfigKey): String
    fun onDestroy()
    fun getLoginImpl(): LoginImpl
    /** Whether requests go to a base URL of the platform's own rather than the default one. */
    fun hasCustomBaseUrl(): Boolean = false
    /** Whether the platform shows its own login text, so the home panel leaves its own as it is. */
    fun isLoginTextHidden(): Boolean = false
}
