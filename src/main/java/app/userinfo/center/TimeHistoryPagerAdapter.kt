/*
 * Builds each tab as a fresh UserInfoTimeConsumeFragment whose flow_type argument is "obtain" for
 * position 0 and "consume" for any other position; only the visible page is resumed.
 */
package app.userinfo.center

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The two tabs of the free-time history: page 0 obtained time, page 1 consumed time. */
class TimeHistoryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = 2

    override fun getItem(position: Int): Fragment = UserInfoTimeConsumeFragment().apply {
        arguments = Bundle().apply { putString("flow_type", if (position == 0) "obtain" else "consume") }
    }
}
