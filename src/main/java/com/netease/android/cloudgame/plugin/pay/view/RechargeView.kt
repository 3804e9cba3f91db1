/*
 * Shows a horizontal list of recharge options, a pay button, a description line and two agreement
 * links, and reports selection and payment through two callbacks. The adapter's item-click handler
 * is the one place that updates the pay button and forwards a selection. setDataList replays that
 * handler after loading, so the state for the preselected entry is set up at once. Listeners
 * should be assigned before setDataList, which may fire onItemSelectListener straight away.
 */
package com.netease.android.cloudgame.plugin.pay.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.pay.R
import d.a.a.a.c.recharge.adapter.MobileGameRechargeAdapter
import com.netease.android.cloudgame.plugin.pay.databinding.PayRechargeViewBinding
import com.netease.android.cloudgame.plugin.pay.databinding.RechargeAgreementBinding
import app.recharge.decor.RechargeItemDecoration
import com.netease.android.cloudgame.utils.getFormattedStringRes
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.setOnClickFastLambda
import com.alibaba.android.arouter.launcher.ARouter
import androidx.recyclerview.widget.SimpleItemAnimator
import common.util.DensityUtil

class RechargeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent true, so the layout's views are children of this FrameLayout
     * before init runs.
     */
    private val binding = PayRechargeViewBinding.inflate(LayoutInflater.from(context), this, true)
    private val adapter = MobileGameRechargeAdapter(context)

    /**
     * Receives the item at the adapter's selected index on a pay click; nothing happens if no
     * listener is set.
     */
    var payClickListener: ((RechargeInfo) -> Unit)? = null
    /**
     * Only ever invoked with a non-null item.
     */
    var onItemSelectListener: ((RechargeInfo) -> Unit)? = null

    init {
        // Extra bottom padding only in portrait
        if (context.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPadding(paddingLeft, paddingTop, paddingRight, DensityUtil.dp(32))
        } else {
            setPadding(paddingLeft, paddingTop, paddingRight, DensityUtil.dp(0))
        }

        binding.apply {
            rechargeRv.addItemDecoration(RechargeItemDecoration())
            // Turn off change animations on the item animator
            (rechargeRv.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            rechargeRv.layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            // A null info disables the button and clears its text but leaves it visible.
            adapter.onItemClick = { info ->
                payBtn.visibility = View.VISIBLE
                payBtn.isEnabled = info != null
                if (info == null) {
                    payBtn.text = ""
                } else {
                    // A null price is formatted as an empty string.
                    payBtn.text = getFormattedStringRes(
                        R.string.pay_btn_text_param,
                        info.price ?: "",
                        getStringRes(R.string.pay_right_now)
                    )
                }
                if (info != null) {
                    onItemSelectListener?.invoke(info)
                }
            }
            rechargeRv.adapter = adapter

            payBtn.setOnClickFastLambda {
                // An index of -1, set for an empty list, gives null here, so the click is ignored.
                adapter.contentList.getOrNull(adapter.selectedIndex)?.let {
                    payClickListener?.invoke(it)
                }
            }

            // Binds the agreement views from the same root, so their ids must exist in this view's
            // layout.
            RechargeAgreementBinding.bind(binding.root).apply {
                vipAgreementTv.setOnClickFastLambda {
                    ARouter.getInstance().build("/link/LandscapeWebViewActivity")
                        .withString("URL", getStringRes(R.string.config_cloud_agreement))
                        .navigation(this@RechargeView.context)
                }
                refundAgreementTv.setOnClickFastLambda {
                    ARouter.getInstance().build("/link/LandscapeWebViewActivity")
                        .withString("URL", "https://license.example/refund-policy")
                        .navigation(this@RechargeView.context)
                }
            }
        }
    }

    fun setVipDesc(vipDesc: CharSequence, descIconCallback: () -> Unit) {
        // Each view is looked up by id, and a missing one is skipped.
        binding.root.findViewById<TextView>(R.id.vip_desc_tv)?.apply {
            isSelected = true
            text = vipDesc
        }
        binding.root.findViewById<View>(R.id.vip_desc_layout)?.apply {
            isSelected = true
        }
        binding.root.findViewById<ImageView>(R.id.pay_desc_info_iv)?.apply {
            setOnClickFastLambda { descIconCallback() }
        }
    }

    fun setDataList(list: List<RechargeInfo>) {
        // With three options the index is 0, so the first is preselected; an empty list gives -1.
        adapter.selectedIndex = if (list.isEmpty()) -1 else 0
        adapter.setContentList(list.toMutableList())
        adapter.notifyDataSetChanged()
        // Replays the click handler so the pay button and onItemSelectListener match the new list;
        // for an empty list it passes null, which disables the button.
        adapter.onItemClick?.invoke(adapter.contentList.getOrNull(adapter.selectedIndex))
    }
}
