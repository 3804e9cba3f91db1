/*
 * Builds the pay page URL under ApiPaths' web base and opens it through the full-screen web view
 * route.
 */
package app.cloud.client.base.plugin.game.service

import android.app.Activity
import app.api.ApiPaths
import com.alibaba.android.arouter.launcher.ARouter

/** Opens the membership (pay) page to get more play time; onClose runs when it could not open. */
interface VipService {
    fun openVipPage(activity: Activity, tab: String?, from: String?, onClose: (() -> Unit)?, requestCode: Int)

    class Impl : VipService {
        override fun openVipPage(activity: Activity, tab: String?, from: String?, onClose: (() -> Unit)?, requestCode: Int) {
            val url = ApiPaths.server.webUrl + "#/pay?paytype=vip&tab=" + (tab ?: "vip") + "&from=" + (from ?: "launcher")
            try {
                ARouter.getInstance().build("/libgaming/WebViewFullScreenActivity").withString("Url", url).navigation(activity)
            } catch (e: RuntimeException) {
                // onClose runs only when routing throws a RuntimeException.
                onClose?.invoke()
            }
        }
    }
}
