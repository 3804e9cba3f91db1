/*
 * Shows a download's progress in a dialog, then offers install or confirmation actions, driven by
 * callbacks from a MiniDownloadController downloader. onCreate builds the view, registers this
 * dialog as download, network and lifecycle listener, and then calls prepare. onDismiss undoes
 * each registration and releases the downloader. Callbacks route through setStatus, which stores
 * one of the byte codes and redraws through updateViews only when the code changes. Progress goes
 * through updateProgress into a 0–1000 bar. Network changes and activity resume call resume on the
 * downloader while the status is INSTALLING or ERROR.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import app.cloud.game.base.gaming.download.MiniDownloadController
import app.gaming.download.DownloadData
import app.settings.MiniConfig2
import app.log.Logger2
import app.core.network.NetworkChangeListener
import app.core.network.NetworkMonitor2
import app.ui.dialog.CommonDialog

import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.databinding.GamingDialogBadNetworkDownloadBinding
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawableRes
import com.netease.android.cloudgame.utils.getFormattedString
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.setOnClickFastLambda
import com.netease.android.cloudgame.utils.MiniUtils

class BadNetworkDownloadDialog(
        activity: Activity,
        private val downloadData: DownloadData,
        private val clickListener: View.OnClickListener?
) : CommonDialog(activity, com.netease.android.cloudgame.commonui.R.style.AppTheme_DialogTheme),
    MiniDownloadController.Listener, NetworkChangeListener, LifecycleObserver {


    companion object {
        private const val TAG = "BadNetworkDownloadDialog"
        /**
         * Bar resolution of 1000 steps; the label shows progress / 10, so 537 reads as 53.
         */
        private const val PROGRESS_MAX = 1000L

        private const val DOWNLOADING = 1.toByte()
        private const val READY_INSTALL = 2.toByte()
        private const val INSTALLING = 3.toByte()
        private const val INSTALLED = 4.toByte()
        private const val ERROR = 5.toByte()
        private const val LAUNCH_ERROR = 6.toByte()
    }

    private lateinit var binding: GamingDialogBadNetworkDownloadBinding

    /**
     * 0 matches no named code, so updateViews takes its else branches until the first status
     * change.
     */
    private var status: Byte = 0
    private val downloadController: MiniDownloadController.Downloader = MiniDownloadController().ControllerImpl()
    /**
     * Set by the first onProgress; onComplete auto-installs only when it is true.
     */
    private var progressReceived = false
    /**
     * Null when the activity is not a LifecycleOwner, in which case no resume handling happens.
     */
    private val lifecycle: Lifecycle? = (activityContext as? LifecycleOwner)?.lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = GamingDialogBadNetworkDownloadBinding.inflate(layoutInflater)
        contentView = binding.root
        // Fixed 294dp width; height wraps the content.
        contentLayoutParams = FrameLayout.LayoutParams(294.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
        backgroundColor = R.color.white.getDrawableRes()
        cornerRadius = 16.dpToPx()
        setCanceledOnTouchOutside(false)

        super.onCreate(savedInstanceState)

        binding.run {
            progressBar.max = PROGRESS_MAX.toInt()
            leftBtn.setOnClickFastLambda {
                dismiss()
                clickListener?.onClick(it)
            }
            rightBtn.setOnClickFastLambda {
                // INSTALLED installs the downloaded file, LAUNCH_ERROR installs once ready, and
                // any other state closes the dialog and forwards the click like the left button.
                when (status) {
                    INSTALLED -> {
                        MiniUtils.installPackage(context, downloadController.downloadedFile(), downloadData.packageName)
                    }
                    LAUNCH_ERROR -> {
                        MiniUtils.installWhenReady(context, downloadController.downloadedFile(), downloadData.packageName)
                    }
                    else -> {
                        dismiss()
                        clickListener?.onClick(it)
                    }
                }
            }
        }

        // Initial progress and views are drawn first, and listeners are added before prepare, so
        // no prepare callback can arrive before the dialog is registered.
        setProgress(0)
        updateViews()
        downloadController.addListener(this)
        NetworkMonitor2.addListener(this)
        downloadController.prepare(context, downloadData)
        lifecycle?.addObserver(this)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Each registration from onCreate is undone here, and the downloader is released.
        downloadController.removeListener(this)
        downloadController.release()
        NetworkMonitor2.removeListener(this)
        lifecycle?.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifecycleResume() {
        Logger2.info(TAG, "lifecycle resume")
        when (status) {
            INSTALLING, ERROR -> {
                // 恢复可能暂停的下载
                downloadController.resume()
            }
            // After returning to the activity, an installed package gives LAUNCH_ERROR, a
            // still-complete file gives INSTALLED, and otherwise the dialog cancels.
            INSTALLED, LAUNCH_ERROR -> {
                if (MiniUtils.isPackageAvailable(context, downloadData.packageName)) {
                    setStatus(LAUNCH_ERROR)
                } else if (downloadController.isDownloadComplete()) {
                    setStatus(INSTALLED)
                } else {
                    Logger2.info(TAG, "maybe uninstall or delete file")
                    cancel()
                }
            }
        }
    }

    override fun onPrepared(data: DownloadData) {
        setStatus(READY_INSTALL)
    }

    override fun onDownloadStart() {
        // A file already fully downloaded skips straight to INSTALLED without starting a download.
        if (downloadController.isDownloadComplete()) {
            setStatus(INSTALLED)
        } else {
            setStatus(DOWNLOADING)
            // Cleared here and set again in onComplete.
            MiniConfig2.putBoolean("mini_store", "is_download_complete", false)
            downloadController.startDownload(context, downloadData, false, false)
            val key = downloadData.url
            // A length stored under the download URL lets the bar show the resumed position at
            // once; for example, 3,000,000 bytes of 12,000,000 gives 250 (25%). A stored 0 leaves
            // the bar untouched.
            val previous = CGApp.appContext().getSharedPreferences("content_length_file", Context.MODE_PRIVATE).getLong(key, 0L)
            if (previous > 0) {
                updateProgress(downloadController.getDownloadedBytes(), previous)
            }
        }
    }

    override fun onProgress(loadedBytes: Long, totalBytes: Long) {
        progressReceived = true
        updateProgress(loadedBytes, totalBytes)
    }

    override fun onDownloading(spendTime: Long, speed: Long) {
        // Every onDownloading tick sets INSTALLING, one of the states that network changes and
        // resume act on.
        setStatus(INSTALLING)
    }

    override fun onReady() {
        setStatus(LAUNCH_ERROR)
    }

    override fun onWaiting() {
        setStatus(READY_INSTALL)
    }

    override fun onError(code: Int, message: String?) {
        Logger2.info(TAG, "download error, code:$code, message:$message")
        setStatus(ERROR)
    }

    override fun onComplete() {
        setStatus(INSTALLED)
        // Persists completion in the same flag that onDownloadStart clears.
        MiniConfig2.putBoolean("mini_store", "is_download_complete", true)
        if (progressReceived) {
            // 只要收到过进度响应才触发自动安装逻辑
            MiniUtils.installPackage(context, downloadController.downloadedFile(), downloadData.packageName)
        }
    }

    private fun updateViews() {
        binding.run {
            when (status) {
                // Finished states hide the progress views; ERROR and the download states keep them
                // visible.
                INSTALLED, LAUNCH_ERROR -> {
                    progressBar.visibility = View.GONE
                    progressTv.visibility = View.GONE
                }
                ERROR -> {
                    progressBar.visibility = View.VISIBLE
                    progressTv.visibility = View.VISIBLE
                }
                else -> {
                    progressBar.visibility = View.VISIBLE
                    progressTv.visibility = View.VISIBLE
                }
            }
            // Only INSTALLED and LAUNCH_ERROR show the left retry button; other states hide it and
            // label the right button retry.
            when (status) {
                INSTALLED -> {
                    contentTv.text = R.string.gaming_bad_network_download_install_tips.getStringRes()
                    leftBtn.visibility = View.VISIBLE
                    leftBtn.text = R.string.gaming_network_test_retry.getStringRes()
                    rightBtn.text = R.string.gaming_install_right_now.getStringRes()

                }
                LAUNCH_ERROR -> {
                    contentTv.text = R.string.gaming_bad_network_download_launch_tips.getStringRes()
                    leftBtn.visibility = View.VISIBLE
                    leftBtn.text = R.string.gaming_network_test_retry.getStringRes()
                    rightBtn.text = R.string.common_ok.getStringRes()
                }
                else -> {
                    contentTv.text = R.string.gaming_bad_network_download_tips.getStringRes()
                    leftBtn.visibility = View.GONE
                    rightBtn.text = R.string.common_retry.getStringRes()
                }
            }
        }
    }

    private fun setStatus(newStatus: Byte) {
        // Same-status callbacks, such as repeated onDownloading ticks, neither log nor redraw.
        if (status != newStatus) {
            Logger2.info(TAG, "update download status: $newStatus")
            status = newStatus
            updateViews()
        }
    }

    private fun setProgress(progress: Int) {
        binding.run {
            progressBar.progress = progress
            progressTv.text = R.string.gaming_bad_network_download_progress_param.getFormattedString(progress / 10)
        }
    }

    private fun updateProgress(totalLength: Long, contentLength: Long) {
        // Multiplying before dividing keeps precision. Values over 1000 are capped, and negatives
        // clamp to 0 below. A contentLength of 0 makes the Long division throw
        // ArithmeticException.
        val progress = (totalLength * PROGRESS_MAX / contentLength).coerceAtMost(PROGRESS_MAX)
        setProgress(progress.coerceAtLeast(0L).toInt())
    }

    override fun onNetworkChanged() {
        Logger2.info(TAG, "network changed")
        when (status) {
            // Network changes are ignored in any other status.
            INSTALLING, ERROR -> downloadController.resume()
        }
    }

    /**
     * Connect and disconnect events take no action; only onNetworkChanged reacts.
     */
    override fun onNetworkConnected() {
    }

    override fun onNetworkDisconnected() {
    }
}
