/*
 * Clears the presenter's loading flag when a page request fails and shows the failure message in a
 * toast. The code is ignored.
 */
package app.mini.ui

import com.netease.android.cloudgame.mini.AnnouncementPresenter
import com.netease.android.cloudgame.network.SimpleHttp
import common.util.DensityUtil

class AnnouncementPageErrorCallback(
    private val presenter: AnnouncementPresenter,
) : SimpleHttp.FailureListener {
    override fun onFailure(code: Int, msg: String?) {
        presenter.loading = false
        DensityUtil.showToast(msg)
    }

}
