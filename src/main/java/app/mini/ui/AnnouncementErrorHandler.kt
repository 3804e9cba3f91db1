/*
 * Failure listener for the announcements request that only logs the code and message.
 */
package app.mini.ui

import app.log.Logger2
import com.netease.android.cloudgame.network.SimpleHttp

object AnnouncementErrorHandler : SimpleHttp.FailureListener {
    override fun onFailure(code: Int, msg: String?) {
        Logger2.log("UserInfoView","getMicroAnnouncements",code, msg)
    }
}
