/*
 * Shows the real items as an endless loop by reporting Int.MAX_VALUE pages whenever there is more
 * than one item. Each page position is mapped back to an item modulo the real count. Item views
 * are kept in a pool that grows to realCount+1 views, after which existing views are rebound
 * instead of created.
 */
package app.ui.decoration

import android.view.View
import android.view.ViewGroup
import app.log.Logger2
import com.netease.android.cloudgame.utils.removeFromParent
import androidx.viewpager.widget.PagerAdapter
import java.util.ArrayList

abstract class LoopPagerAdapter : PagerAdapter() {
    private val tag = "ViewPagerLoopAdapter"

    private val viewPool = ArrayList<View>()

    abstract fun getRealCount(): Int

    abstract fun createItemView(container: ViewGroup, position: Int) : View

    abstract fun bindItemView(container: ViewGroup, position: Int, view: View)

    override fun getCount(): Int {
        // With zero or one item the real count is reported, so there is no looping.
        return if (getRealCount() > 1) Int.MAX_VALUE else getRealCount()
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        Logger2.debug(tag, "$this, destroyItem $position")
        container.removeView(obj as View)
    }

    /**
     * 最多创建getRealCount()+1个view，之后从池中复用
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Example: with 3 items, page 7 shows item 1.
        val actualPosition = position % getRealCount()
        Logger2.debug(tag, "$this, instantiateItem $position, $actualPosition")
        var view: View
        if (viewPool.size < getRealCount() + 1) {
            Logger2.debug(tag, "$this create view")
            view = createItemView(container, actualPosition)
            viewPool.add(view)
        } else {
            // Once the pool holds realCount+1 views, a view without a parent is reused (falling back to
            // position modulo pool size) and detached before being rebound.
            view = viewPool.firstOrNull { it.parent == null } ?: viewPool[position % viewPool.size]
        }
        // A reused view may still be attached elsewhere, so it is detached before binding.
        view.removeFromParent()
        bindItemView(container, actualPosition, view)
        return view
    }
}
