/*
 * Handles a successful refresh response. It replaces the presenter's rows, selects one
 * announcement and resets pageIndex to 0. While needSelectFirst is set, it prefers the first item
 * that needs a red dot and is unread for the current user. Otherwise it picks the first row, and
 * it picks nothing when the list is empty.
 */
package app.mini.ui

import com.netease.android.cloudgame.mini.AnnouncementPresenter
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.MicroAnnouncements
import app.push.PushSettings as AccountPrefUtil
import app.settings.PrefUtil

class AnnouncementRefreshCallback(
    private val presenter: AnnouncementPresenter,
) : SimpleHttp.SuccessListener<MicroAnnouncements> {

    override fun onSuccess(announcements: MicroAnnouncements) {
        val items = announcements.items
        if (items != null) {
            presenter.selection.shownIds.addAll(items.map { it.id ?: "" })

            // A refresh replaces the rows.
            presenter.data = items.toMutableList()

            // 请求成功时选择一个公告
            var newAnnouncement: MicroAnnouncements.Announcement? = null
            if (presenter.needSelectFirst) {
                // 优先选择需要红点且未读的公告
                newAnnouncement = presenter.data.find {
                    if (it.needRed) {
                        val id = it.id
                        val userId = AccountPrefUtil.getInstance().uid
                        val hasRead = if (id != null) {
                            PrefUtil.getBoolean("KEY_MINI_ANNO_HAS_READ_${userId}_$id", false)
                        } else {
                            false
                        }
                        !hasRead
                    } else {
                        false
                    }
                }
                // Cleared after one search, so later refreshes select the first row.
                presenter.needSelectFirst = false
            }
            if (newAnnouncement == null && items.isNotEmpty()) {
                newAnnouncement = presenter.data[0]
            }
            if (newAnnouncement != null) {
                presenter.selection.select(newAnnouncement, true)
            }
        }
        presenter.pageIndex = 0
        presenter.loading = false
        // Only one page is loaded after a refresh, so total is compared with pageSize. For
        // example, total 25 with pageSize 20 gives true.
        presenter.hasMore = announcements.total > presenter.pager.pageSize
    }
}
