/*
 * Shows recharge products in a RecyclerView through HeaderFooterRecyclerAdapter.
 * createContentViewHolder inflates one layout, binds its views and attaches a click listener.
 * bindContentViewHolder fills each row from the RechargeInfo at that content position.
 * selectedIndex marks the chosen product by its index in contentList and drives both the selected
 * state and, for some app types, the background drawable. Prices, name, duration and an optional
 * remote icon are written on every bind.
 */
package d.a.a.a.c.recharge.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.AutoFontTextView
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.pay.R
import com.netease.android.cloudgame.plugin.pay.adapter.MobileGameRechargeClickListener
import com.netease.android.cloudgame.utils.getFormattedStringRes
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.setOnClickFastListener
import com.netease.android.cloudgame.utils.setTextOrGone
import app.callback.GlideImageLoader
import app.callback.GlideOptions
import app.callback.ImageLoaderHolder
import app.ui.decoration.HeaderFooterRecyclerAdapter
import shared.app.lib.core.base.AppType
import app.plugin.recharge.databinding.PayMobileGameRechargeItemBinding
import java.text.DecimalFormat

class MobileGameRechargeAdapter(context: Context?) :
    HeaderFooterRecyclerAdapter<MobileGameRechargeAdapter.MobileGameRechargeHolder, RechargeInfo>(context) {
    /**
     * No content position equals -1, so no row shows as selected until an index is set.
     */
    var selectedIndex: Int = -1
    var onItemClick: Function1<RechargeInfo?, Unit>? = null

    class MobileGameRechargeHolder(
        val binding: PayMobileGameRechargeItemBinding
    ) : RecyclerView.ViewHolder(binding.getRoot())

    override fun getContentViewType(pos: Int): Int {
        return 0
    }

    override fun bindContentViewHolder(
        holder: MobileGameRechargeHolder,
        pos: Int,
        payloads: MutableList<Any>?
    ) {
        val vh = holder as MobileGameRechargeHolder?
        val contentPos = getContentPosition(pos)
        val rechargeInfo: RechargeInfo? = contentList[contentPos]
        val isSelected = selectedIndex == contentPos
        val binding = vh!!.binding
        // contentContainer is the root view, so the selected state applies to the whole row.
        binding.contentContainer.setSelected(isSelected)
        val promptTv = binding.getRoot().findViewById<TextView?>(R.id.prompt_tv)
        if (promptTv != null) {
            setTextOrGone(promptTv, rechargeInfo!!.prompt)
        }
        // Both prices use the same pay_symbol_param format string.
        binding.priceTv.setText(getFormattedStringRes(R.string.pay_symbol_param, rechargeInfo!!.price))
        binding.oriPriceTv.setText(
            getFormattedStringRes(
                R.string.pay_symbol_param,
                rechargeInfo.originalPrice
            )
        )
        // 原价加删除线（STRIKE_THRU_TEXT_FLAG | ANTI_ALIAS_FLAG）
        binding.oriPriceTv.getPaint().setFlags(17)
        // Removes every case-sensitive occurrence of the common_vip string from the name; a null
        // name leaves the text null.
        binding.nameTv.setText(
            rechargeInfo.name?.replace(
                getStringRes(R.string.common_vip),
                "",
                false
            )
        )
        // Selection-aware backgrounds are used only when AppType.isOneOf(1, 2, 3) holds; otherwise
        // every row gets the same default background whatever its selection.
        val bgResId =
            if (AppType.isOneOf(1, 2, 3)) {
                if (isSelected) R.drawable.pay_product_selected_bg else R.drawable.pay_product_unselected_bg
            } else {
                R.drawable.common_recharge_item_default
            }
        val imageContainer = binding.getRoot().findViewById<View?>(R.id.image_container)
        if (imageContainer != null) {
            imageContainer.setBackgroundResource(bgResId)
        }
        // noPicGroup is made visible on every bind, whether or not an icon URL exists.
        binding.noPicGroup.setVisibility(View.VISIBLE)
        if (rechargeInfo.showOriginalPrice) {
            binding.oriPriceTv.setVisibility(View.VISIBLE)
        }
        // Without an icon URL the name text turns white. With one, the icon loads into picIv
        // through the shared GlideImageLoader, with a GlideImageListener attached.
        if (rechargeInfo.iconUrl.isNullOrEmpty()) {
            binding.nameTv.setTextColor(Color.WHITE)
        } else {
            val options = GlideOptions(rechargeInfo.iconUrl)
            options.listener = GlideImageListener(binding)
            (ImageLoaderHolder.loader as GlideImageLoader)
                .load(binding.picIv.context, binding.picIv, options)
        }
        val timeTv = binding.getRoot().findViewById<TextView?>(R.id.time_tv)
        if (timeTv != null) {
            // timeUnit 1 formats whole days, truncating duration with toInt, so 3.9 shows as 3.
            // Any other unit formats hours with one optional decimal, so 2.0 shows as 2 and 1.5 as
            // 1.5.
            timeTv.setText(
                if (rechargeInfo.timeUnit == 1)
                    getFormattedStringRes(R.string.time_count_day, rechargeInfo.duration.toInt())
                else
                    getFormattedStringRes(
                        R.string.time_count_hour,
                        DecimalFormat("#.#").format(rechargeInfo.duration)
                    )
            )
        }
    }

    /**
     * Each lookup first stores its ID in id. If any view is missing, the nested checks fall
     * through to the throw, which names that first missing ID. The root must be a
     * ConstraintLayout.
     */
    override fun createContentViewHolder(parent: ViewGroup, viewType: Int): MobileGameRechargeHolder {
        val rootView =
            LayoutInflater.from(this.context).inflate(R.layout.pay_mobile_game_recharge_item, parent, false)
        val contentContainer = rootView as ConstraintLayout
        var id = R.id.mask_view
        val maskView = rootView.findViewById<View?>(id)
        if (maskView != null) {
            id = R.id.name_bottom_gl
            val nameBottomGl = rootView.findViewById<Guideline?>(id)
            if (nameBottomGl != null) {
                id = R.id.name_tv
                val nameTv = rootView.findViewById<TextView?>(id)
                if (nameTv != null) {
                    id = R.id.no_pic_group
                    val noPicGroup = rootView.findViewById<Group?>(id)
                    if (noPicGroup != null) {
                        id = R.id.ori_price_tv
                        val oriPriceTv = rootView.findViewById<AutoFontTextView?>(id)
                        if (oriPriceTv != null) {
                            id = R.id.pic_iv
                            val picIv = rootView.findViewById<RoundCornerImageView?>(id)
                            if (picIv != null) {
                                id = R.id.price_layout
                                val priceLayout = rootView.findViewById<LinearLayout?>(id)
                                if (priceLayout != null) {
                                    id = R.id.price_tv
                                    val priceTv = rootView.findViewById<AutoFontTextView?>(id)
                                    if (priceTv != null) {
                                        id = R.id.prompt_tv
                                        val promptTv = rootView.findViewById<TextView?>(id)
                                        if (promptTv != null) {
                                            id = R.id.time_tv
                                            val timeTv = rootView.findViewById<AutoFontTextView?>(id)
                                            if (timeTv != null) {
                                                val rootViewCasted = rootView as ConstraintLayout

                                                // Arguments are positional, so their order has to
                                                // match PayMobileGameRechargeItemBinding's
                                                // constructor. The root is passed twice, once as
                                                // root and once as contentContainer.
                                                val binding =
                                                    PayMobileGameRechargeItemBinding (rootViewCasted,contentContainer,maskView,nameBottomGl,nameTv,noPicGroup,oriPriceTv,picIv,priceLayout,priceTv,promptTv,timeTv
                                                    )

                                                val holder = MobileGameRechargeHolder(binding)
                                                // The listener gets both the holder and this
                                                // adapter; setOnClickFastListener registers it on
                                                // the whole item view.
                                                val clickListener: View.OnClickListener =
                                                    MobileGameRechargeClickListener(
                                                        holder,
                                                        this
                                                    )
                                                holder.itemView.setOnClickFastListener(clickListener)
                                                return holder
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a findViewById returned null; getResourceName turns the last attempted
        // id into its resource name for the message.
        throw NullPointerException("Missing required view with ID: ".plus(rootView.getResources().getResourceName(id)))
    }
}
