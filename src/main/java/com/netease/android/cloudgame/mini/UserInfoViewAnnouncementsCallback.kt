/*
 * Parses a JSON announcement list from a SimpleHttp response and updates the user-info view: the
 * entry visibility, an unread red dot, and an automatic announcement popup. Read state is kept in
 * PrefUtil, keyed by the current uid and the announcement id.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import app.log.Logger2
import app.push.PushSettings as AccountPrefUtil
import app.settings.PrefUtil
import app.util.JsonUtil
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.MicroAnnouncements

internal class UserInfoViewAnnouncementsCallback(private val userInfoView: UserInfoView) :
    SimpleHttp.Listener<String> {

    /**
     * A null id counts as unread. For example, uid 42 and id "a1" read
     * KEY_MINI_ANNO_HAS_READ_42_a1, which is false until it is stored.
     */
    private fun isAnnouncementRead(key: String?): Boolean {
        val uid = AccountPrefUtil.getInstance().uid
        key ?: return false
        return PrefUtil.getBoolean("KEY_MINI_ANNO_HAS_READ_${uid}_$key", false)
    }

    override fun onSuccess(str: String) {
        try {
            val resp = JsonUtil.parse(str, MicroAnnouncements::class.java)
            // A null items list gives false here, so no red dot appears.
            val hasUnread = resp.items?.firstOrNull { !isAnnouncementRead(it.id) } != null
            // first unread announcement that asks to be shown automatically
            val tipsCount = resp.items?.find { it.autoPopup == true && !isAnnouncementRead(it.id) }
            val useTips = tipsCount != null
            CGApp.vtAction {
                // The entry follows total alone, so it shows even when items is null or every item
                // is read.
                userInfoView.viewBinding?.miniAnno?.visibility =
                    if (resp.total > 0) View.VISIBLE else View.GONE
                userInfoView.viewBinding?.miniAnnoRed?.visibility =
                    if (hasUnread) View.VISIBLE else View.GONE
                if (useTips) {
                    // The popup is held back while inGame is true, but the entry and the dot still
                    // update.
                    if (!userInfoView.inGame) {
                        userInfoView.showAnnouncement(true)
                    }
                }
            }
        } catch (e: Exception) {
            // A parse failure is only logged, and the views keep their previous state.
            Logger2.e("UserInfoView", e)
        }
    }
}
