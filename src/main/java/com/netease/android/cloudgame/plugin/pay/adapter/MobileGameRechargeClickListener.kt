/*
 * Makes a tapped product row the adapter's single selection, redraws the whole list so the old
 * selection clears, then reports the product.
 */
package com.netease.android.cloudgame.plugin.pay.adapter

import android.view.View
import d.a.a.a.c.recharge.adapter.MobileGameRechargeAdapter

/** Selects the clicked product, redraws the list and tells the adapter's onItemClick. */
class MobileGameRechargeClickListener(
    private val holder: MobileGameRechargeAdapter.MobileGameRechargeHolder,
    private val adapter: MobileGameRechargeAdapter
) : View.OnClickListener {
    override fun onClick(v: View) {
        val index = adapter.getContentPosition(holder.adapterPosition)
        // If the mapped index has no product in the content list, the method returns before the
        // selection changes.
        val info = adapter.contentList.getOrNull(index) ?: return
        adapter.selectedIndex = index
        adapter.notifyDataSetChanged()
        adapter.onItemClick?.invoke(info)
    }
}
