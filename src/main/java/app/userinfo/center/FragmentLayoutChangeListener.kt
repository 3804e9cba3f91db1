/*
 * One-shot layout listener: on the first layout change of the given layout it unregisters itself,
 * then asks UserInfoTimeHistoryFragment.syncIndicator to place the indicator for index and offset.
 */
package app.userinfo.center

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.android.cloudgame.mini.userinfo.UserInfoTimeHistoryFragment

class FragmentLayoutChangeListener(
    val fragment: UserInfoTimeHistoryFragment,
    val layout: ConstraintLayout,
    val index: Int,
    val offset: Float
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        layout.removeOnLayoutChangeListener(this)
        UserInfoTimeHistoryFragment.syncIndicator(fragment, index, offset)
    }
}
