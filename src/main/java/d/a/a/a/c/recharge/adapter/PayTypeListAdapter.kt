/*
 * Lists payment types in a RecyclerView and highlights the one whose content index equals
 * selectedIndex. onCreateContentView builds a PayTypeItemBinding from four looked-up views and
 * attaches a PayTypeClickListener. bindContentViewHolder sets the name, icon and selection state
 * from the PayTypeInfo at each content position. Icon and background handling switch on
 * TimerHelper.isSupported(1, 2, 3).
 */
package d.a.a.a.c.recharge.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView
import com.netease.android.cloudgame.plugin.pay.R
import com.netease.android.cloudgame.plugin.pay.adapter.PayTypeClickListener
import com.netease.android.cloudgame.utils.setOnClickFastLambda
import app.callback.GlideImageLoader
import app.callback.ImageLoaderHolder
import app.ui.decoration.HeaderFooterRecyclerAdapter
import app.ui.timer.TimerHelper
import app.plugin.recharge.model.PayTypeInfo
import app.plugin.recharge.databinding.PayTypeItemBinding

class PayTypeListAdapter(context: Context?) :
    HeaderFooterRecyclerAdapter(context) {
    /**
     * No content index is -1, so initially no row is selected.
     */
    var selectedIndex: Int = -1

    class PayTypeHolder(
        val binding: PayTypeItemBinding
    ) : RecyclerView.ViewHolder(binding.getRoot())

    override fun getContentViewType(pos: Int): Int {
        return 0
    }

    protected override fun bindContentViewHolder(
        holder: RecyclerView.ViewHolder,
        pos: Int,
        payloads: MutableList<Any?>
    ) {
        val vh = holder as PayTypeHolder?
        val contentPos = getContentPosition(pos)
        // The cast and the later !! assume every content item is a non-null PayTypeInfo.
        val typeInfo = contentList[contentPos] as PayTypeInfo?
        val isSelected = selectedIndex == contentPos
        val binding = vh!!.binding
        binding.typeName.setText(typeInfo!!.name)
        // When supported, an icon is loaded only if selectedIcon is set: the selected row shows
        // selectedIcon converted with toInt, and other rows show icon. Otherwise icon is set
        // directly as a resource on every row.
        if (TimerHelper.isSupported(1, 2, 3)) {
            val icon = typeInfo.selectedIcon
            if (icon != null) {
                (ImageLoaderHolder.loader as GlideImageLoader).loadResource(
                    binding.typeIcon.getContext(), binding.typeIcon,
                    if (!isSelected) typeInfo.icon else icon.toInt()
                )
            }
        } else {
            binding.typeIcon.setImageResource(typeInfo.icon)
        }
        // The root's selected state follows the selection on both branches; only the supported
        // branch also swaps picIv between the selected and unselected backgrounds.
        binding.getRoot().setSelected(isSelected)
        if (TimerHelper.isSupported(1, 2, 3)) {
            (ImageLoaderHolder.loader as GlideImageLoader).loadResource(
                this.context, binding.picIv,
                if (isSelected) R.drawable.pay_product_selected_bg else R.drawable.pay_product_unselected_bg
            )
        }
    }

    protected override fun onCreateContentView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val rootView = LayoutInflater.from(this.context).inflate(R.layout.pay_type_item, parent, false)
        // As in the recharge adapter, id holds the most recent lookup, so the throw names the
        // first missing view. The root must be a ConstraintLayout.
        var id = R.id.mask_view
        val maskView = rootView.findViewById<View?>(id)
        if (maskView != null) {
            id = R.id.pic_iv
            val picIv = rootView.findViewById<RoundCornerImageView?>(id)
            if (picIv != null) {
                id = R.id.type_icon
                val typeIcon = rootView.findViewById<ImageView?>(id)
                if (typeIcon != null) {
                    id = R.id.type_name
                    val typeName = rootView.findViewById<TextView?>(id)
                    if (typeName != null) {
                        val rootViewCasted = rootView as ConstraintLayout
                        val binding = PayTypeItemBinding(rootViewCasted, maskView, picIv, typeIcon, typeName)

                        val holder = PayTypeHolder(binding)
                        val clickListener: View.OnClickListener =
                            PayTypeClickListener(holder, this)
                        // Clicks anywhere on the item go to a PayTypeClickListener that holds the
                        // holder and this adapter.
                        holder.itemView.setOnClickFastLambda(clickListener)
                        return holder
                    }
                }
            }
        }

        throw NullPointerException("Missing required view with ID: ".plus(rootView.getResources().getResourceName(id)))
    }
}
