/*
 * Recycler adapter for question category tabs, each one a string label. The tab whose content
 * index equals selectedIndex is drawn selected and bold, and the others are drawn plain. Clicks
 * are wired per holder through a separate listener that receives both the adapter and the holder.
 */
package app.gaming.faq.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.decoration.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.databinding.GamingItemQuestionTabBinding
import com.netease.android.cloudgame.utils.setOnClickFastLambda
import com.netease.android.cloudgame.gaming.faq.adapter.QuestionTabItemClickListener

class QuestionTabItemAdapter(context: Context) : HeaderFooterRecyclerAdapter<QuestionTabItemAdapter.TabHolder, String>(context) {

    /**
     * Content-list index of the selected tab. The value -1 matches no position, so every tab binds
     * as unselected.
     */
    var selectedIndex = -1

    /**
     * Optional hook that takes the tab position and its label.
     */
    var onTabSelected: ((pos: Int, item: String) -> Unit)? = null

    override fun getContentViewType(position: Int): Int = R.layout.gaming_item_question_tab

    override fun createContentViewHolder(parent: ViewGroup, viewType: Int): TabHolder {
        val holder = TabHolder(LayoutInflater.from(context).inflate(R.layout.gaming_item_question_tab, parent, false))
        // Each new holder gets its own listener, bound to this adapter and to that holder.
        holder.itemView.setOnClickFastLambda(QuestionTabItemClickListener(this, holder))
        return holder
    }

    override fun bindContentViewHolder(holder: TabHolder, position: Int, payloads: MutableList<Any>?) {
        val tabHolder = holder
        val tab = contentList[position] as String
        // The selected state drives both the view's selected styling and the bold typeface below.
        tabHolder.binding.textQuestionTab.isSelected = (selectedIndex == position)
        if (tabHolder.binding.textQuestionTab.isSelected) {
            tabHolder.binding.textQuestionTab.typeface = Typeface.DEFAULT_BOLD
        } else {
            tabHolder.binding.textQuestionTab.typeface = Typeface.DEFAULT
        }
        tabHolder.binding.textQuestionTab.text = tab
    }

    /**
     * Rebinds one content row by its content index, so selection styling can change without a full
     * refresh.
     */
    fun refreshItem(index: Int) = notifyContentItemChanged(index)

    inner class TabHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = GamingItemQuestionTabBinding.bind(itemView)
    }
}
