/*
 * Gates lite-video and picture downloads behind the storage write permission, which is requested
 * through MiniResourceManager with a rationale dialog. Both entry points cast this to
 * MobileDownloader inside the granted callback, so a concrete subclass must be one. Videos are
 * throttled to one accepted request per second and queued while the downloader is busy or already
 * has queued items. Before the first picture save, a one-time prompt is shown, remembered both in
 * memory and in shared preferences.
 */
package com.netease.android.cloudgame.gaming.download

import android.Manifest
import android.content.Context
import android.text.TextUtils
import android.view.View
import app.callback.ResultCallback
import gaming.touch.ActivityUtils
import app.log.Logger2
import app.EnhanceSdk
import app.core.ServiceLocator
import app.mini.MiniEventCallback
import app.mini.MiniResourceManager
import app.mini.PermissionResult
import app.mini.PermissionResultListener
import app.settings.MiniConfig2
import app.util.BackgroundTask
import app.ui.dialog.DialogFactory
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.utils.nullToEmpty
import common.util.DensityUtil

abstract class AbstractDownloader<T> : ResultCallback<T> {
    /**
     * In-memory copy of the screen_dialog_showed preference, so the preference is read only until
     * it is first found true.
     */
    private var screenDialogShown = false

    open fun downloadLiteVideo(context: Context, videoData: LiteVideoInfo) {
        Logger2.log(TAG, "downloadLiteVideo: url: $videoData")
        if (!videoData.isValid()) {
            return
        }
        requestStoragePermission(context) {
            val downloader = this as MobileDownloader
            // isValid is checked again here because the grant can arrive well after the first
            // check.
            if (!videoData.isValid()) {
                return@requestStoragePermission
            }
            // Throttle: a grant within 1000 ms of the last accepted download is dropped. For
            // example, last at 5000 ms and now at 5800 ms gives 800 < 1000, so nothing is started
            // or queued.
            if (System.currentTimeMillis() - downloader.lastDownloadTime < 1000) {
                return@requestStoragePermission
            }
            // Only items with showFirstTip can trigger the toast, and the flag written just after
            // keeps it from showing again.
            if (videoData.showFirstTip && !MiniConfig2.getBoolean(
                    "mini_store",
                    "lite_video_first_download",
                    false
                )
            ) {
                DensityUtil.showToast(CGApp.getApplication().getString(R.string.gaming_lite_video_first_download))
                MiniConfig2.putBoolean("mini_store", "lite_video_first_download", true)
            }
            downloader.lastDownloadTime = System.currentTimeMillis()
            // Starts directly only when idle with an empty queue; otherwise the video is queued
            // behind earlier ones so their order is kept.
            if (downloader.queue.isEmpty() && !downloader.busy) {
                downloader.startVideoDownload(videoData)
            } else {
                downloader.queue.offer(videoData)
            }
        }
    }

    open fun downloadPic(context: Context, urlOrName: T, gameCode: String) {
        Logger2.log(TAG, "downloadPic: url: $urlOrName, gameCode: $gameCode")
        // An empty gameCode ends the call before any report, dialog or permission request.
        if (TextUtils.isEmpty(gameCode)) {
            return
        }
        // The preference is consulted only while the in-memory flag is false, and the value read
        // is cached into it.
        val hasShownDialogOnce = if (screenDialogShown) {
            true
        } else {
            val sp = CGApp.getContext().getSharedPreferences("gaming_screenshot_dialog", Context.MODE_PRIVATE)
            sp.getBoolean("screen_dialog_showed", false).also { screenDialogShown = it }
        }

        if (!hasShownDialogOnce) {
            (EnhanceSdk.getReporter() as ReporterImpl).report(
                ReportLevel.NORMAL, "screenshot_ask", hashMapOf(
                    "game_code" to gameCode.nullToEmpty()
                )
            )
            // The context must resolve to an Activity; otherwise the !! throws before the dialog
            // is built.
            val activity = ActivityUtils.getActivity(context)!!
            val dialog = DialogFactory.showScreenshotDialog(
                activity,
                R.string.gaming_player_just_screen_shot,
                R.string.gaming_is_save_screen_shot,
                R.string.gaming_quit_sure,
                R.string.gaming_virtual_setting_give_up,
                View.OnClickListener {
                    (EnhanceSdk.getReporter() as ReporterImpl).report(
                        ReportLevel.NORMAL, "screenshot_confirm", hashMapOf(
                            "game_code" to gameCode.nullToEmpty()
                        )
                    )
                    requestStoragePermission(context) {
                        val downloader = this@AbstractDownloader as MobileDownloader
                        downloader.downloadPicImpl(urlOrName, gameCode)
                    }
                    // The flag is set only in the confirm listener, and the second listener is
                    // null, so declining leaves it unset and the prompt returns on the next
                    // screenshot.
                    screenDialogShown = true
                    CGApp.getContext().getSharedPreferences("gaming_screenshot_dialog", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("screen_dialog_showed", true)
                        .apply()
                }, null
            )
            dialog.show()
        } else {
            requestStoragePermission(context) {
                val downloader = this as MobileDownloader
                downloader.downloadPicImpl(urlOrName, gameCode)
            }
        }
    }

    /**
     * Passes the permission to MiniResourceManager with a rationale-dialog callback and a result
     * listener that runs callback only when granted.
     */
    private fun requestStoragePermission(context: Context, callback: () -> Unit) {
        Logger2.log(TAG, "checkPermissionAndGoToReal")
        val manager = ServiceLocator.get(MiniResourceManager::class.java)
        val eventCallback = StoragePermissionCallback(context)
        val resultListener = PermissionResultCallback(callback)
        manager.loadResource(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            eventCallback,
            resultListener,
            ActivityUtils.getActivity(context)
        )
    }

    private class StoragePermissionCallback(private val context: Context) : MiniEventCallback {
        override fun onEvent(task: BackgroundTask) {
            val dialog = DialogFactory.showPermissionDialog(
                ActivityUtils.getActivity(context)!!, R.string.common_permission_storage_title,
                R.string.common_permission_storage_request_tip,
                DialogButtonListener(0, task),
                DialogButtonListener(1, task)
            )
            dialog.show()
        }

        private class DialogButtonListener(private val buttonIndex: Int, private val task: BackgroundTask) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Index 0, the first dialog button, completes the pending task with true, index 1
                // fails it with null, and any other index throws.
                when (buttonIndex) {
                    0 -> task.complete(true)
                    1 -> task.fail(null)
                    else -> throw IllegalStateException()
                }
            }
        }
    }

    private class PermissionResultCallback(private val callback: () -> Unit) : PermissionResultListener {
        override fun onResult(requester: PermissionResult) {
            // On denial, a toast is shown instead of running callback, so nothing is downloaded or
            // queued.
            if (requester.isGranted()) {
                callback()
            } else {
                DensityUtil.showToast(R.string.gaming_save_permission_tip)
            }
        }
    }

    companion object {
        private const val TAG = "AbstractDownloader"
    }
}
