/*
 * Passes a row click and its bound announcement to the adapter's listener, as read at click time.
 * A null listener ignores it.
 */
package app.mini.ui

import android.view.View
import com.netease.android.cloudgame.plugin.export.data.MicroAnnouncements

class AnnouncementClickListener(
    private val adapter: AnnouncementAdapter,
    private val announcement: MicroAnnouncements.Announcement
) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.listener?.onItemClick(view, announcement)
    }
}
