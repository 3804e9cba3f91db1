/*
 * Loads announcement pages for the configured game and feeds them to the adapter. refresh and
 * loadMore share one loading flag so only one request is in flight; send builds the GET URL and
 * hands the reply to the callback objects, which update this presenter. Selection marks the chosen
 * item as selected in the adapter and read in preferences before calling onSelected.
 */
package com.netease.android.cloudgame.mini

import app.api.ApiPaths
import app.mini.MiniPlatformManager
import app.mini.ui.AnnouncementAdapter
import app.mini.ui.AnnouncementListCallback
import app.mini.ui.AnnouncementLoadErrorCallback
import app.mini.ui.AnnouncementPageErrorCallback
import app.mini.ui.AnnouncementRefreshCallback
import app.core.ServiceLocator
import app.push.PushSettings as AccountPrefUtil
import app.settings.PrefUtil
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.MicroAnnouncements
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import java.net.URLEncoder

/**
 * Pages `/api/v2/micro_announcements` into an [AnnouncementAdapter]. Selecting an announcement shows it
 * through [onSelected] and marks it read for the current user (KEY_MINI_ANNO_HAS_READ_<uid>_<id>).
 */
class AnnouncementPresenter(val adapter: AnnouncementAdapter) {
    class Pager(val pageSize: Int)

    inner class Selection {
        val shownIds = HashSet<String>()

        fun select(item: MicroAnnouncements.Announcement, fromRefresh: Boolean) {
            adapter.selectedItem = item
            // An item without id is still shown, but no read mark is stored.
            item.id?.let { PrefUtil.putBoolean(readKey(it), true) }
            adapter.notifyDataSetChanged()
            onSelected?.invoke(item, fromRefresh)
        }
    }

    /**
     * Every request asks for 20 items per page.
     */
    val pager = Pager(20)
    val selection = Selection()
    var pageIndex = 0
    var loading = false
    /**
     * Starts false, so loadMore does nothing until something sets it true.
     */
    var hasMore = false
    var needSelectFirst = true
    var onSelected: ((MicroAnnouncements.Announcement, Boolean) -> Unit)? = null

    var data: MutableList<MicroAnnouncements.Announcement> = ArrayList()
        set(value) {
            // Only assigning a new list reaches the adapter and redraws it; changing the list in
            // place skips this setter.
            field = value
            adapter.setContentList(value)
            adapter.notifyDataSetChanged()
        }

    fun refresh() {
        if (loading) return
        loading = true
        // A refresh always requests page 0.
        send(0, AnnouncementRefreshCallback(this), AnnouncementLoadErrorCallback(this))
    }

    fun loadMore() {
        if (loading || !hasMore) return
        loading = true
        // Requests pageIndex + 1; with pageIndex 1 the URL asks for page=2&per_page=20.
        send(pageIndex + 1, AnnouncementListCallback(this), AnnouncementPageErrorCallback(this))
    }

    private fun send(page: Int, ok: SimpleHttp.SuccessCallback<MicroAnnouncements>, fail: SimpleHttp.FailCallback) {
        val gameId = ServiceLocator.getService(MiniPlatformManager::class.java).getConfig(ConfigKey.GAME_ID)
        val request = SimpleHttp.GetRequest<MicroAnnouncements>(ApiPaths.format(
            "/api/v2/micro_announcements?game_id=%s&page=%d&per_page=%d", URLEncoder.encode(gameId, "UTF-8"), page, pager.pageSize))
        request.type = MicroAnnouncements::class.java
        request.successCallback = ok
        request.failCallback = fail
        SimpleHttp.Request.send(request)
    }

    companion object {
        /**
         * The key includes the current uid, so read marks are kept per account.
         */
        fun readKey(id: String) = "KEY_MINI_ANNO_HAS_READ_${AccountPrefUtil.getInstance().uid}_$id"
    }
}
