/*
 * Wraps a content list with header and footer views in one RecyclerView adapter, with adapter
 * positions running headers, then contentList items, then footers. ListUpdateCallback events
 * arrive with content-relative positions and are shifted by the header count before being
 * forwarded as notifications. Header and footer rows use their view's hashCode as view type and a
 * plain SimpleViewHolder that is never bound; only content rows reach the abstract create and bind
 * hooks. Grid and staggered layouts give header and footer rows the full width.
 */
package app.ui.decoration

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import java.util.LinkedList

abstract class HeaderFooterRecyclerAdapter<VH : RecyclerView.ViewHolder, T>(
    protected val context: Context?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ListUpdateCallback, View.OnClickListener, View.OnLongClickListener {
    private val headerViews = LinkedList<View>()
    private val footerViews = LinkedList<View>()
    /**
     * Content items sit after the headers: contentList index i is adapter position i plus the
     * header count.
     */
    val contentList = LinkedList<T>()

    override fun onInserted(position: Int, count: Int) {
        val actualPosition = position + headerViews.size
        super.notifyItemRangeInserted(actualPosition, count)
        // Rows after the inserted block shift position, so they are rebound. With 2 headers,
        // inserting 2 at content position 3 notifies inserts at 5 and 6, then changes from 7 to
        // the end. itemCount is read from the lists at call time.
        super.notifyItemRangeChanged(actualPosition + count, itemCount - (actualPosition + count))
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        val actualFromPosition = fromPosition + headerViews.size
        val actualToPosition = toPosition + headerViews.size
        super.notifyItemMoved(actualFromPosition, actualToPosition)
    }

    override fun onRemoved(position: Int, count: Int) {
        val actualPosition = position + headerViews.size
        super.notifyItemRangeRemoved(actualPosition, count)
        // Every row from the removed position onward has moved up by count, so all of them are
        // rebound.
        super.notifyItemRangeChanged(actualPosition, itemCount - actualPosition)
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        val actualPosition = position + headerViews.size
        super.notifyItemRangeChanged(actualPosition, count, payload)
    }

    fun notifyContentItemChanged(position: Int, payload: Any? = null) {
        // Takes a content-relative position; with 2 headers, content position 0 is adapter
        // position 2.
        super.notifyItemRangeChanged(headerViews.size + position, 1, payload)
    }

    /**
     * Only replaces the items; no notification is sent here, so the caller or an override has to
     * notify the adapter.
     */
    open fun setContentList(newContentList: MutableList<out T>) {
        contentList.clear()
        contentList.addAll(newContentList)
    }

    fun getHeaderCount(): Int {
        return headerViews.size
    }

    fun getContentCount(): Int {
        return contentList.size
    }

    fun getContentPosition(position: Int): Int {
        // With 2 headers and 5 items, positions 2..6 map to 0..4, while headers and positions 7
        // onward give -1.
        return if (isHeader(position) || position >= getFooterStartPosition()) -1 else position - headerViews.size
    }

    final override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A view type equal to a header or footer view's hashCode reuses that same view inside a
        // SimpleViewHolder. Any other type goes to createContentViewHolder, so content view types
        // must not equal those hashes.
        return headerViews.find { it.hashCode() == viewType }?.let { SimpleViewHolder(it) }
            ?: footerViews.find { it.hashCode() == viewType }?.let { SimpleViewHolder(it) }
            ?: createContentViewHolder(viewGroup, viewType)
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (isHeader(position) || isFooter(position)) return
        // Content rows receive the raw adapter position, headers included; getContentPosition
        // converts it to a contentList index.
        bindContentViewHolder(holder as VH, position, payloads)
    }

    final override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (isHeader(position) || isFooter(position)) return
        bindContentViewHolder(viewHolder as VH, position, null)
    }

    override fun onClick(v: View) {

    }

    override fun onLongClick(v: View): Boolean {
        return false
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.itemView.apply {
            val params = layoutParams
            // Only header and footer rows are made full span under a StaggeredGridLayoutManager.
            // Reassigning layoutParams makes the view request a new layout with the change.
            if (params != null && (isHeader(holder.adapterPosition) || isFooter(holder.adapterPosition))) {
                // StaggeredGridLayoutManager
                if (params is StaggeredGridLayoutManager.LayoutParams) {
                    params.isFullSpan = true
                }
                layoutParams = params
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            // Replaces any SpanSizeLookup already set on the grid. Header and footer rows take all
            // spans, and each content row takes one.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(i: Int): Int {
                    return if (isHeader(i) || i >= getFooterStartPosition()) layoutManager.spanCount else 1
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // A header's type is its own view's hashCode; a footer is indexed by its offset past
            // getFooterStartPosition.
            isHeader(position) -> headerViews[position].hashCode()
            position >= getFooterStartPosition() -> footerViews[position - getFooterStartPosition()].hashCode()
            else -> getContentViewType(position)
        }
    }

    fun isHeader(position: Int): Boolean {
        return position < headerViews.size
    }

    fun isFooter(position: Int): Boolean {
        return position >= getFooterStartPosition()
    }

    fun getFooterStartPosition(): Int {
        return getHeaderCount() + getContentCount()
    }

    override fun getItemCount(): Int {
        return headerViews.size + contentList.size + footerViews.size
    }

    abstract fun getContentViewType(position: Int): Int

    abstract fun createContentViewHolder(viewGroup: ViewGroup, viewType: Int): VH

    abstract fun bindContentViewHolder(holder: VH, position: Int, payloads: MutableList<Any>?)

    class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
