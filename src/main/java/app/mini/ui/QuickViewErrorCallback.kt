/*
 * On a failed request, it only marks the quick view as failed to load and ignores the code and
 * message.
 */
package app.mini.ui

import com.netease.android.cloudgame.mini.MiniQuickView
import com.netease.android.cloudgame.network.SimpleHttp

class QuickViewErrorCallback(val quickView: MiniQuickView) : SimpleHttp.FailureListener {
    override fun onFailure(code: Int, message: String?) {
        quickView.loadFailed = true
    }
}
