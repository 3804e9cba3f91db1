/*
 * Shows a modal dialog that starts, resumes or restarts a full-speed download of a mini package
 * through MiniDownload.ApiImpl, and displays its progress. onCreate builds the view, registers the
 * dialog as a download listener and lifecycle observer, and posts a visibility event. It then acts
 * on the status it was constructed with. Listener callbacks all go through setDownloadStatus,
 * which keeps the status field and redraws text, colors and buttons, while byte counts become a
 * 0–999 bar value. onDismiss undoes these registrations, and each resume re-checks whether the
 * file or package is still present.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.EnhanceSdk
import app.event.EventBusHolder
import app.gaming.databinding.GamingDialogFullSpeedNetworkDownloadBinding
import app.gaming.download.DownloadData
import app.gaming.download.MiniDownload
import app.gaming.listener.CallbackClickListener
import app.log.Logger
import app.mini.VirtualAppController
import app.core.network.NetworkMonitor2
import app.settings.ConfigFlags
import app.settings.MiniConfig2 as MiniConfig
import app.ui.dialog.CommonDialog
import app.ui.dialog.MessageDialog
import app.util.ActionCallback
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.utils.MiniUtils
import com.netease.android.cloudgame.utils.changeSpanTextColor
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawableRes
import com.netease.android.cloudgame.utils.getFormattedStringRes
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.gone
import com.netease.android.cloudgame.utils.setOnClickFastLambda
import com.netease.android.cloudgame.utils.showToast
import com.netease.android.cloudgame.utils.visible
import java.text.DecimalFormat
import kotlin.math.pow

/**
 * downloadStatus holds the byte codes used throughout (1 starting, 2 running, 3 waiting, 4 file
 * ready, 5 error, 6 package present), and initialProgress is a percentage. remainingBytes is only
 * used for the mobile-data prompt.
 */
class FullSpeedDownloadDialog(
    activity: Activity,
    private var downloadStatus: Byte,
    private var initialProgress: Int,
    private var remainingBytes: Long,
    private val miniDownload: MiniDownload.ApiImpl,
    private val miniDownloadData: DownloadData,
    private val onDismissCallback: (() -> Unit)?
) : CommonDialog(
    activity,
    com.netease.android.cloudgame.commonui.R.style.AppTheme_DialogTheme
), MiniDownload.Listener, LifecycleObserver {

    private lateinit var binding: GamingDialogFullSpeedNetworkDownloadBinding
    /**
     * Last code from onDownloadError. A value of 4 makes the retry paths call startDownload afresh
     * and reset the bar to 0 instead of calling retry().
     */
    private var errorCode = 0

    /**
     * Null when the context is not a LifecycleOwner, in which case onLifecycleResume is never
     * called.
     */
    private val lifecycle = (activityContext as? LifecycleOwner)?.lifecycle

    /**
     * Posted with true from onCreate and false from onDismiss.
     */
    class DownloadVisibilityEvent(val visible: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = GamingDialogFullSpeedNetworkDownloadBinding.inflate(layoutInflater)
        contentView = binding.root
        contentLayoutParams = FrameLayout.LayoutParams(343.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
        backgroundColor = R.color.white.getDrawableRes()
        cornerRadius = 16.dpToPx()

        super.onCreate(savedInstanceState)

        with(binding) {
            // The bar works in tenths of a percent, and the text shows progress / 10, so a value
            // of 537 reads as 53.
            progressBar.max = 1000
            exitFullSpeedDownloadBtn1.setOnClickFastLambda {
                // The first button is a retry button only in error status 5; in every other status
                // it closes the dialog. Its label is switched in setDownloadStatus.
                if (downloadStatus.toInt() == 5) {
                    if (errorCode == 4) {
                        miniDownload.startDownload(activityContext, miniDownloadData, true, true)
                        updateProgress(0)
                    } else if (NetworkMonitor2.isMobile()) {
                        val retryCallback = ActionCallback {
                            miniDownload.retry()
                        }
                        // Bytes to GiB with up to two decimals, e.g. 1610612736 bytes gives
                        // "1.5GB".
                        val remainingSize = "${DecimalFormat("#.##").format(remainingBytes / 1024.0.pow(3.0))}GB"
                        val prompt = "${activityContext.getString(R.string.gaming_download_by_mobile_data_prompt)}$remainingSize"
                        // Colors only the size suffix, which starts at prompt.length -
                        // remainingSize.length because the size is appended last.
                        val spannablePrompt = prompt.changeSpanTextColor(
                            prompt.length - remainingSize.length,
                            remainingSize.length,
                            CGApp.getResources().getColor(R.color.common_dialog_foreground_color)
                        )
                        val okText = CGApp.getResources().getString(R.string.common_ok)
                        val cancelButtonText = CGApp.getResources().getString(R.string.common_cancel)
                        MessageDialog(activityContext).apply {
                            messageText = spannablePrompt
                            sureText = okText
                            sureListener = CallbackClickListener(retryCallback)
                            cancelText = cancelButtonText
                            cancelListener3 = null
                            create()
                            show()
                        }
                    } else {
                        miniDownload.retry()
                    }
                } else {
                    dismiss()
                }
            }
            exitFullSpeedDownloadBtn2.setOnClickFastLambda {
                dismiss()
            }
            // The text comes from remote mini config, with the local string resource as the
            // fallback.
            contentTv.text = MiniConfig.getString(
                "mini",
                "full_speed_download_text",
                getStringRes(com.netease.android.cloudgame.plugin.R.string.general_full_speed_download_info)
            )
            // Scales the percentage to the 0–1000 bar, e.g. 42 becomes 420.
            updateProgress(initialProgress * 10)

            // Registered before the status switch below, so callbacks caused by startDownload or
            // retry reach this dialog.
            miniDownload.addListener(this@FullSpeedDownloadDialog)
            ConfigFlags.setFlag("has_enter_full_speed_download_mode", true)
            (miniDownload as? MiniDownload.DataProvider)?.setNotifyDownloadDataChange(true)

            EventBusHolder.bus.post(DownloadVisibilityEvent(true))
            // Status 1 starts the download, 3 retries it, and 5 retries or restarts depending on
            // errorCode. Any other status only shows the current state.
            when (downloadStatus.toInt()) {
                1 -> {
                    startDownload()
                }

                3 -> {
                    miniDownload.retry()
                }

                5 -> {
                    if (errorCode == 4) {
                        miniDownload.startDownload(activityContext, miniDownloadData, true, true)
                        updateProgress(0)
                    } else {
                        miniDownload.retry()
                    }
                }
            }
        }
        /**
         * Removed again in onDismiss, so a dismissed dialog gets no resume callbacks.
         */
        lifecycle?.addObserver(this)
    }

    /**
     * Runs the caller's callback and reverses the listener, event and observer registrations made
     * in onCreate.
     */
    override fun onDismiss(di: DialogInterface?) {
        super.onDismiss(di)
        onDismissCallback?.invoke()
        EventBusHolder.bus.post(DownloadVisibilityEvent(false))
        miniDownload.removeListener(this)
        lifecycle?.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifecycleResume() {
        Logger.info("FullSpeedDownloadDialog", "lifecycle resume")
        // On return to the app, waiting or failed downloads are retried. Finished ones are
        // re-checked: an installed package gives 6, a present file gives 4, and neither cancels
        // the dialog. Because setDownloadStatus ignores an unchanged status, re-setting 4 or 6
        // does nothing.
        when (downloadStatus.toInt()) {
            3, 5 -> {
                miniDownload.retry()
            }

            4, 6 -> {
                if (MiniUtils.isPackageAvailable(context, miniDownloadData.packageName)) {
                    setDownloadStatus(6)
                } else {
                    if (miniDownload.isFileAvailable()) {
                        setDownloadStatus(4)
                    } else {
                        Logger.info("FullSpeedDownloadDialog", "maybe uninstall or delete file")
                        cancel()
                    }
                }
            }
        }
    }

    override fun onDownloadStart() {
        setDownloadStatus(2)
    }

    override fun onDownloadPaused() {
        setDownloadStatus(6)
    }

    override fun onDownloadProgress(
        contentLength: Long,
        totalLength: Long
    ) {
        // Called on every progress event; after the first one the equality check in
        // setDownloadStatus makes this a no-op.
        setDownloadStatus(2)
        // Skips unknown totals, which would otherwise divide by zero in updateProgressByBytes.
        if (totalLength > 0L) {
            updateProgressByBytes(contentLength, totalLength)
            // Kept current so the mobile-data prompt shows the size still missing.
            remainingBytes = totalLength - contentLength
        }
    }

    override fun onDownloadComplete() {
        EnhanceSdk.getReporter().reportUserAction("mini_full_speed_download_complete")
        setDownloadStatus(4)
    }

    override fun onDownloadWaiting(
        contentLength: Long,
        totalLength: Long
    ) {
        setDownloadStatus(3)
    }

    override fun onDownloadError(
        code: Int,
        message: String?
    ) {
        Logger.info("FullSpeedDownloadDialog", "download error, code:$code, message:$message")
        errorCode = code
        setDownloadStatus(5)
    }

    override fun onDownloadDataChanged(downloadData: DownloadData?) {
        setDownloadStatus(2)
    }

    override fun startDownload() {
        // An already downloaded file moves straight to status 4, which closes the dialog.
        if (miniDownload.isFileAvailable()) {
            setDownloadStatus(4)
        } else {
            setDownloadStatus(1)
            miniDownload.startDownload(context, miniDownloadData, false, true)
            // total length cached per url by earlier downloads
            val cacheLength = CGApp.getApplicationContext()
                .getSharedPreferences("content_length_file", 0)
                .getLong(miniDownloadData.url, 0L)
            // A stored 0 means no cached length and is skipped. A positive value lets the bar show
            // the bytes already on disk before the first progress callback arrives.
            cacheLength.takeIf { it > 0L }?.also { totalLength ->
                updateProgressByBytes(miniDownload.getFileCurrentLength(), totalLength)
            }
        }
    }

    // 4: file downloaded, 6: package installed, 5: error; any other status shows the progress
    fun setDownloadStatus(status: Byte) {
        // An unchanged status neither redraws nor dismisses again.
        if (downloadStatus == status) {
            return
        }
        Logger.info("FullSpeedDownloadDialog", "update download status: $status")
        downloadStatus = status
        with(binding) {
            when (status.toInt()) {
                4, 6 -> {
                    // The toast appears only for a finished file when VirtualAppController reports
                    // VA available; both 4 and 6 close the dialog.
                    if (status.toInt() == 4 && VirtualAppController.isVaAvailable()) {
                        R.string.general_full_speed_download_va_installing.showToast()
                    }
                    dismiss()
                }

                5 -> {
                    progressTv.text = getStringRes(R.string.general_full_speed_error)
                    // The hex literal exceeds Int range, so it is a Long. toInt keeps the ARGB
                    // bits as a signed color int.
                    progressTv.setTextColor(0xffff3b30.toInt())
                    progressBar.progressDrawable =
                        activityContext.getDrawable(R.drawable.enhance_upgrade_error_progress_bar_bg)
                    exitFullSpeedDownloadBtn1.setText(R.string.general_full_speed_retry)
                    exitFullSpeedDownloadBtn2.visible()
                }

                else -> {
                    // Redraws the percentage from the bar's current value, because leaving the
                    // error state replaces the error text.
                    progressTv.text = getFormattedStringRes(
                        R.string.general_full_speed_progress_info,
                        progressBar.progress / 10
                    )
                    progressTv.setTextColor(0xff42c1fc.toInt())
                    progressBar.progressDrawable =
                        activityContext.getDrawable(R.drawable.enhance_upgrade_progress_bar_bg)
                    exitFullSpeedDownloadBtn1.setText(R.string.general_exit_full_speed)
                    exitFullSpeedDownloadBtn2.gone()
                }
            }
        }
    }

    fun updateProgress(
        progress: Int
    ) {
        with(binding) {
            // No clamping here; callers pass 0, initialProgress * 10 or the already-clamped byte
            // ratio.
            progressBar.progress = progress
            progressTv.text = getFormattedStringRes(
                R.string.general_full_speed_progress_info,
                progress / 10
            )
        }
    }

    fun updateProgressByBytes(
        contentLength: Long,
        totalLength: Long
    ) {
        // Per-mille of bytes received, e.g. 300 of 1200 gives 250, shown as 25%. The caller
        // guarantees totalLength > 0.
        var progress = contentLength * 1000 / totalLength
        // Clamped to 0..999, so byte progress never fills the bar and the text shows at most 99%.
        // Completion comes only through status 4.
        progress = 999L.coerceAtMost(progress.coerceAtLeast(0L))
        updateProgress(progress.toInt())
    }
}
