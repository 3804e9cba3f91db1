/*
 * Handles a successful next-page announcement response. It records the new ids as shown, appends
 * the items to the presenter's data, advances pageIndex and clears loading.
 */
package app.mini.ui

import com.netease.android.cloudgame.mini.AnnouncementPresenter
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.MicroAnnouncements

class AnnouncementListCallback(
    private val presenter: AnnouncementPresenter,
) : SimpleHttp.SuccessListener<MicroAnnouncements> {
    override fun onSuccess(announcements: MicroAnnouncements) {
        val items = announcements.items
        if (items != null) {
            // An item without an id is recorded as an empty string.
            presenter.selection.shownIds.addAll(items.map { it.id ?: "" })

            presenter.data = presenter.data.toMutableList().apply { addAll(items) }
        }
        // pageIndex advances even when items is null.
        presenter.pageIndex += 1
        presenter.loading = false
        // True while total exceeds the rows loaded so far; e.g. total 25 with 20 loaded gives true.
        presenter.hasMore = announcements.total > presenter.data.size
    }
}
