/*
 * Handles a tab click: when a different tab is clicked, it redraws the old selection, stores the
 * new index, redraws that tab, and reports index and tab to onTabSelected.
 */
package com.netease.android.cloudgame.gaming.faq.adapter

import android.view.View
import app.gaming.faq.adapter.QuestionTabItemAdapter

internal class QuestionTabItemClickListener(
    private val adapter: QuestionTabItemAdapter,
    private val viewHolder: QuestionTabItemAdapter.TabHolder
) : (View) -> Unit {
    override fun invoke(view: View) {
        val index = viewHolder.adapterPosition - adapter.getHeaderCount()
        // Re-clicking the tab that is already selected redraws nothing and fires no callback.
        if (adapter.selectedIndex != index) {
            // 取消选中
            adapter.contentList.getOrNull(adapter.selectedIndex)?.let {
                adapter.refreshItem(adapter.selectedIndex)
            }

            // 更新选中
            adapter.selectedIndex = index
            val selectTab = adapter.contentList.getOrNull(adapter.selectedIndex) ?: return
            adapter.refreshItem(adapter.selectedIndex)

            adapter.onTabSelected?.invoke(index, selectTab)
        }
    }
}
