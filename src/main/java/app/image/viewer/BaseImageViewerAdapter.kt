/*
 * Abstract ViewPager adapter that wraps each subclass-built page view in its own FrameLayout and
 * tracks the page the pager reports as primary. The holder itself is the key object, so
 * isViewFromObject is an identity check and destroyItem removes it directly; setPrimaryItem
 * unwraps the holder's first child as currentView.
 */
package app.image.viewer

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import app.log.Logger

abstract class BaseImageViewerAdapter<T, V : View> : PagerAdapter() {
  @Suppress("LeakingThis")
  protected val logTag = "AbstractImageViewerAdapter"

  protected val items = ArrayList<T>()

  var currentView: V? = null
  /**
   * Stays -1 until the pager first reports a primary item.
   */
  var currentPosition: Int? = -1

  fun setItems(items: List<T>?) {
    // A null list leaves the adapter empty.
    this.items.clear()
    if (items != null) {
      this.items.addAll(items)
    }
  }

  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    container.removeView(obj as View)
  }

  override fun getCount(): Int {
    return items.size
  }

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    Logger.l(logTag, "instantiateItem position:$position")

    val holderView = FrameLayout(container.context)

    val itemView = createItemView(container, position)
    holderView.addView(itemView)

    container.addView(holderView)

    return holderView
  }

  override fun isViewFromObject(view: View, obj: Any): Boolean {
    return (view == obj)
  }

  @Suppress("UNCHECKED_CAST")
  override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
    super.setPrimaryItem(container, position, obj)
    currentView = (obj as FrameLayout).getChildAt(0) as V
    currentPosition = position
  }

  protected abstract fun createItemView(container: ViewGroup, position: Int): View
}
