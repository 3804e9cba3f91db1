/*
 * Drives paging and the edge masks for the time-consume list. When scrolling settles with no room
 * left below, it asks the fragment's presenter for the next page. On every scroll it shows each
 * fade mask only while the list can still scroll toward that edge.
 */
package app.userinfo.center

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.mini.ui.binding.UserInfoTimeConsumeBinding
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.mini.userinfo.UserInfoTimeAdapter
import com.netease.android.cloudgame.utils.setVisibleState

class TimeConsumeScrollListener(
    val binding: UserInfoTimeConsumeBinding,
    adapter: UserInfoTimeAdapter,
    val fragment: UserInfoTimeConsumeFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Load the next page once scrolling stops at the bottom
        if (newState == 0 && !recyclerView.canScrollVertically(1)) {
            fragment.presenter.loadNextPage()
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // The masks are looked up on each scroll and skipped when the layout has no such view.
        val findViewById = binding.root.findViewById<View>(R.id.time_history_bottom_mask)
        if (findViewById != null) {
            findViewById.setVisibleState(recyclerView.canScrollVertically(1))
        }
        val findViewById2 = binding.root.findViewById<View>(R.id.time_history_top_mask)
        if (findViewById2 != null) {
            findViewById2.setVisibleState(recyclerView.canScrollVertically(-1))
        }
    }
}
