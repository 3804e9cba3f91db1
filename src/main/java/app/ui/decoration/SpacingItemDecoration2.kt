/*
 * Adds an equal spacing offset around each RecyclerView item, and skips header and footer rows of
 * a HeaderFooterRecyclerAdapter.
 */
package app.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Recycler 控件间距
 */
class SpacingItemDecoration2(
    private val verticalSpacing: Int,
    private val horizontalSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val childPosition: Int = parent.getChildAdapterPosition(view)
        
        parent.adapter?.run {
            if (this is HeaderFooterRecyclerAdapter<*, *> && (isHeader(childPosition) || isFooter(childPosition))) {
                return
            }
        }

        // Each side gets half, so two neighbours together make the full gap. Vertical 20 gives 10
        // top and 10 bottom, but odd 15 gives 7 each, so the gap is 14.
        outRect.top = verticalSpacing / 2
        outRect.bottom = outRect.top
        outRect.left = horizontalSpacing / 2
        outRect.right = outRect.left
    }
}
