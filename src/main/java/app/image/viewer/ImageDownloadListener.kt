/*
 * Download callback for one image page: on success it shows the file in the ImageItemView, on
 * failure it hides the progress bar and deletes whatever is at the image's file path. Start and
 * progress events are ignored.
 */
package app.image.viewer

import android.view.View
import app.cloud.game.core.net.DownloadListener
import app.log.Logger
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.image.viewer.ImageItemView
import com.netease.android.cloudgame.utils.isNonEmptyAndEqual
import java.io.File

class ImageDownloadListener(
  private val imageView: ImageItemView,
  private val imageInfo: ImageInfo
) : DownloadListener {
  override fun onDownloadStart(total: Long) {
  }

  override fun onDownloadProgress(current: Long, total: Long) {
  }

  override fun onDownloadSuccess(file: File?) {
    Logger.l(imageView.logTag, "download success, ${file?.absolutePath}")
    file?.let { imageView.showImageInfo(it) }
  }

  override fun onDownloadFailed(code: Int, total: Long) {
    Logger.e(imageView.logTag, "download failed, $code")
    imageView.viewBinding.progressBar.visibility = View.GONE
    File(imageInfo.filePath).delete()
  }

  override fun isDownloaded(file: File?): Boolean {
    // A null file gives a null path to compare with imageInfo.filePath.
    return imageInfo.filePath isNonEmptyAndEqual file?.absolutePath
  }
}
