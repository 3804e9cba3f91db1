/*
 * Adapter for full-size image preview that builds one ImageItemView per ImageInfo and forwards
 * taps and long presses to an optional listener with the page position.
 */
package app.image.viewer

import android.view.View
import android.view.ViewGroup
import app.log.Logger
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.image.R
import com.netease.android.cloudgame.plugin.image.viewer.ImageItemView
import com.netease.android.cloudgame.utils.setOnClickFastLambda
import java.util.Collections

/**
 * 加载普通的大图查看
 */
class NormalImageViewerAdapter(list: List<ImageInfo> = Collections.emptyList()) :
  BaseImageViewerAdapter<ImageInfo, ImageItemView>() {
  interface ItemEventListener {
    fun onItemLongClick(position: Int): Boolean

    fun onItemClick(position: Int)
  }

  var listener: ItemEventListener? = null

  private val adapterLogTag = "NormalImageViewerAdapter"

  /**
   * The constructor list is copied element by element, so later changes to it do not reach the
   * adapter.
   */
  init {
    items.clear()
    items.addAll(list)
  }

  override fun createItemView(container: ViewGroup, position: Int): View {
    Logger.l(adapterLogTag, "createItemView ${items[position]}")
    val itemView = ImageItemView(container.context)
    // Both inner views get the same position tag and handlers, so a tap on either reports the same
    // page.
    itemView.viewBinding.imagePreview.tag = position
    // the position is read back from the clicked view's tag
    itemView.viewBinding.imagePreview.setOnClickFastLambda {
      listener?.onItemClick(it.tag as Int)
    }
    itemView.viewBinding.imagePreview.setOnLongClickListener {
      // With no listener set the long press is not consumed.
      listener?.onItemLongClick(it.tag as Int) ?: false
    }
    itemView.viewBinding.imageView.tag = position
    itemView.viewBinding.imageView.setOnClickFastLambda {
      listener?.onItemClick(it.tag as Int)
    }
    itemView.viewBinding.imageView.setOnLongClickListener {
      listener?.onItemLongClick(it.tag as Int) ?: false
    }
    // The ImageInfo is stored on the item view under a resource key, apart from the position tags
    // on its inner views.
    itemView.setTag(R.id.image_viewer_img_info, items[position])
    return itemView
  }
}
