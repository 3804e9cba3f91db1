/*
 * Opens links tapped in the cloud PC expiry dialog text in a full-screen web view route, and logs
 * every click first.
 */
package app.gaming

import android.app.Activity
import android.text.TextUtils
import android.view.View
import app.log.Logger2
import app.ui.text.UrlClickCallback
import com.alibaba.android.arouter.launcher.ARouter

class CloudPcExpireLinkListener(private val activity: Activity) : UrlClickCallback {
    override fun onUrlClick(view: View?, url: String?) {
        Logger2.info("GameQuitUtil", "click quitCloudPcExpire text url $url")
        // An empty or null URL is only logged, and no page is opened.
        if (!TextUtils.isEmpty(url)) {
            ARouter.getInstance().build("/libgaming/WebViewFullScreenActivity")
                .withString("Url", url).navigation(activity)
        }
    }
}
