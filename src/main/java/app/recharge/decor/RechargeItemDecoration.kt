/*
 * Pads each recycler item so that neighbours sit at an equal distance apart. The size comes from a
 * dimension resource chosen by the total item count.
 */
package app.recharge.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.plugin.pay.R
import com.netease.android.cloudgame.utils.getDimensionPixelSizeRes

/**
 * Auto split the recycler view child inner space, so that all child have the
 * same horizontal distance
 */
class RechargeItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val allCount = state.itemCount
        // With zero or one item there is no gap to split, so no offsets are set.
        if (allCount <= 1) {
            return
        }
        val currentIndex = parent.getChildAdapterPosition(view)

        // Two, three and four-or-more items each pick their own dimension, and shr 1 halves it.
        val splitSize = when (allCount) {
            2 -> {
                getDimensionPixelSizeRes(R.dimen.pay_recharge_item_decoration_size_2)
            }
            3 ->  {
                getDimensionPixelSizeRes(R.dimen.pay_recharge_item_decoration_size_3)
            }
            else -> {
                getDimensionPixelSizeRes(R.dimen.pay_recharge_item_decoration_size_4)
            }
        } shr 1
        // The first item gets only a right half and the last only a left half, so each gap is half
        // plus half. For example, a 24px dimension gives 12 + 12 = 24px between every pair, and
        // the outer edges get no padding.
        if (currentIndex == 0) {
            //first
            outRect.right = splitSize
        } else if (currentIndex == allCount - 1) {
            //last
            outRect.left = splitSize
        } else {
            //middle
            outRect.left = splitSize
            outRect.right = splitSize
        }
    }

}
