/*
 * Click listener that finishes the preview activity with RESULT_OK and an extra carrying its
 * previewItemSet flag under PREVIEW_IMAGE_ITEM.
 */
package app.image.viewer

import android.app.Activity
import android.content.Intent
import android.view.View
import com.netease.android.cloudgame.plugin.image.viewer.ImagePreviewActivity

class ImagePreviewCloseListener(
  private val activity: ImagePreviewActivity
) : View.OnClickListener {
  override fun onClick(v: View?) {
    activity.setResult(
      Activity.RESULT_OK,
      Intent().apply {
        putExtra("PREVIEW_IMAGE_ITEM", activity.previewItemSet)
      }
    )
    activity.finish()
  }
}
