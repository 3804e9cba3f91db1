/*
 * Looks up every view once, at construction, from the inflated root; a missing id fails there with
 * a NullPointerException, because the fields are non-null.
 */
package app.cloud.game.client.mini.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.netease.android.cloudgame.mini.R

/** Views of user_info_time_history. */
class UserInfoTimeHistoryBinding(val root: ConstraintLayout) {
    val titleLayout: View = root.findViewById(R.id.title_layout)
    val back: View = root.findViewById(R.id.back)
    val title: TextView = root.findViewById(R.id.title)
    val timeObtain: TextView = root.findViewById(R.id.time_obtain)
    val timeConsume: TextView = root.findViewById(R.id.time_consume)
    val indicator: View = root.findViewById(R.id.indicator)
    val vp: ViewPager = root.findViewById(R.id.vp)

    companion object {
        // With attach true, LayoutInflater returns the parent, so the parent is what gets cast to
        // ConstraintLayout and searched; with false, the layout's own root is used.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): UserInfoTimeHistoryBinding =
            UserInfoTimeHistoryBinding(inflater.inflate(R.layout.user_info_time_history, parent, attach) as ConstraintLayout)
    }
}
