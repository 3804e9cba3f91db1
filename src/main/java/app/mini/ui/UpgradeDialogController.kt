/*
 * Runs an upgrade check for an activity and reports each result to both the caller and the shared
 * listener. When an upgrade exists, it shows a non-cancellable ScrollMessageDialog. As an
 * UpgradeHelper listener, it then gets progress, pause, error and success events and rewires the
 * dialog's buttons for each stage. The activity, dialog, last response and forced flag live on the
 * controller, so later events and button clicks act on the most recent check.
 */
package app.mini.ui

import android.app.Activity
import android.text.TextUtils
import android.view.View
import app.EnhanceSdk
import app.ui.dialog.ScrollMessageDialog
import app.upgrade.UpgradeHelper
import app.util.AppUtils
import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.network.SimpleHttp
import common.ui.ToastUtils

class UpgradeDialogController : UpgradeHelper.UpgradeListener {
    fun interface ResultCallback {
        fun onResult(isNewVersion: Boolean, hasUpgrade: Boolean)
    }

    interface ActionCallback {
        fun onUpdate()

        fun onLater()
    }

    /**
     * Stored even when null or finishing, because the install and retry clicks use whatever
     * activity was passed last.
     */
    private var activity: Activity? = null

    /**
     * Created on the first shown upgrade and reused afterwards, so one dialog serves every later
     * check and download event.
     */
    var dialog: ScrollMessageDialog? = null

    /** Hears every check's result besides the caller (the home panel's upgrade actions). */
    var listener: ResultCallback? = null

    fun checkUpgrade(
        activity: Activity?,
        forceUpgrade: Boolean = false,
        callback: ResultCallback? = null
    ) {
        this.activity = activity
        if (activity == null || activity.isFinishing) {
            return
        }
        // Sends each result to both the per-call callback and the field listener, including the
        // (true, false) result that RequestErrorListener reports on request failure.
        val result = ResultCallback { isNewVersion, hasUpgrade ->
            callback?.onResult(isNewVersion, hasUpgrade)
            this.listener?.onResult(isNewVersion, hasUpgrade)
        }
        // This local listener shadows the field, which is still reached as this.listener inside
        // result.
        val listener = UpgradeHelper.UpgradeCallback { response ->
            result.onResult(response.isNewVersion, response.hasUpgrade)
            if (response.hasUpgrade) {
                if (!response.forceUpdate && !forceUpgrade) {
                    // 读取本版本是否已提示过，结果目前不影响是否弹窗
                    val versionCode = AppUtils.getVersionCode()
                    EnhanceSdk.getContext().getSharedPreferences("ENHANCE_UPGRADE", 0)
                        .getBoolean("is_show_in_version_$versionCode", false)
                }
                showUpgradeDialog(response, activity)
            } else if (forceUpgrade) {
                // Only a forced check tells the user the app is up to date; automatic checks stay
                // silent when no upgrade is found.
                ToastUtils.showToast(R.string.mini_newest_version)
            }
        }
        (UpgradeHelper.instance as UpgradeHelper.UpgradeFacadeImpl).checkUpgrade(
            activity, "wjdlglr_minimkt",
            !forceUpgrade, listener, RequestErrorListener(result)
        )
    }

    /**
     * Saves the response for the install and retry clicks. Text and buttons are set up only when
     * the dialog is not already showing, so a second upgrade found while it is open keeps the old
     * text but updates upgradeResponse.
     */
    private fun showUpgradeDialog(response: UpgradeResponse, activity: Activity) {
        upgradeResponse = response
        if (dialog == null) {
            dialog = ScrollMessageDialog(activity)
        }
        val dialog = dialog
        if (dialog != null && !dialog.isShowing()) {
            // Taken from the response alone, not from checkUpgrade's forceUpgrade; refreshDialog
            // then strips the cancel button.
            forced = (response.forceUpdate)
            dialog.setTitleText(R.string.mini_upgrade_title)
            dialog.messageText = response.tips
            dialog.setSureButton(R.string.mini_upgrade_sure) {
                (UpgradeHelper.instance as UpgradeHelper.UpgradeFacadeImpl).startDownload(response, false)
            }
            dialog.setCancelButton(R.string.mini_upgrade_ignore) { this.dialog?.dismiss() }
            dialog.cancelable = false
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.dismissOnClick = false
        }
        refreshDialog(true)
    }

    override fun onUpgradeFound(response: UpgradeResponse) {}

    override fun onProgress(completed: Long, total: Long) {
        val dialog = dialog
        if (dialog != null && dialog.isShowing()) {
            // Multiplying before dividing keeps whole-percent precision. For example, completed
            // 2,500,000 of 10,000,000 gives 250,000,000 / 10,000,000 = 25, shown as "下载中(25%)".
            val progress = (completed.times(100) / (total)).toInt()
            val text = "下载中($progress%)"
            // A fresh pause listener is made for each progress event, so a pause click freezes the
            // label at the latest percentage.
            val pauseListener = PauseDownloadListener(dialog, text)
            dialog.sureText = text
            dialog.sureListener = pauseListener
            dialog.setCancelButton(R.string.mini_upgrade_ground) { this.dialog?.dismiss() }
        }
        // With isInit false, a dismissed dialog is not reopened by progress, error, success or
        // pause events; only a showing one is refreshed.
        refreshDialog(false)
    }

    override fun onError(errorCode: Int, errorMessage: String?) {
        val dialog = dialog
        if (dialog != null) {
            dialog.setSureButton(R.string.mini_upgrade_retry_download, RetryDownloadListener(dialog))
            dialog.setCancelButton(R.string.mini_upgrade_cancel) { this.dialog?.dismiss() }
        }
        refreshDialog(false)
    }

    override fun onSuccess() {
        val dialog = dialog
        if (dialog != null) {
            dialog.setSureButton(R.string.mini_upgrade_install, InstallClickListener(dialog))
            dialog.setCancelButton(R.string.mini_upgrade_cancel) { this.dialog?.dismiss() }
        }
        refreshDialog(false)
    }

    override fun onDownloadPause() {
        val dialog = dialog
        if (dialog != null) {
            dialog.setSureButton(R.string.mini_upgrade_resume_download, ResumeDownloadListener(dialog))
            dialog.setCancelButton(R.string.mini_upgrade_cancel) { this.dialog?.dismiss() }
        }
        refreshDialog(false)
    }

    override fun onDownloadResume() {}

    /**
     * When the last response was forced, it clears the cancel text and listener so the user cannot
     * dismiss the dialog. isInit shows the dialog unconditionally; otherwise it is shown again
     * only if already visible, to apply button changes.
     */
    private fun refreshDialog(isInit: Boolean) {
        if (forced) {
            dialog?.cancelText = ""
            dialog?.cancelListener2 = null
        }
        if (isInit || dialog?.isShowing() == true) {
            dialog?.show()
        }
    }

    private class RequestErrorListener(private val callback: ResultCallback?) : SimpleHttp.FailListener {
        override fun onFail(code: Int, error: String?) {
            // A failed request is reported as a current version with no upgrade, so
            // UpgradeCallbackAdapter answers with onLater.
            callback?.onResult(true, false)
        }
    }

    /**
     * Not an inner class, so it touches only the dialog. After pausing, the label and listener
     * stay as they are until onDownloadPause swaps in the resume button.
     */
    private class PauseDownloadListener(dialog: ScrollMessageDialog,
                                        sureText: String) : View.OnClickListener {
        private val dialog: ScrollMessageDialog
        private val sureText: String

        init {
            this.dialog = dialog
            this.sureText = sureText
        }

        override fun onClick(v: View?) {
            (UpgradeHelper.instance as UpgradeHelper.UpgradeFacadeImpl).pause()
            dialog.sureText = sureText
            dialog.sureListener = this
        }
    }

    private inner class InstallClickListener(dialog: ScrollMessageDialog) : View.OnClickListener {
        private val dialog: ScrollMessageDialog

        private var clickCount = 0

        init {
            this.dialog = dialog
        }

        override fun onClick(v: View?) {
            val response = upgradeResponse
            val helper = UpgradeHelper.instance as UpgradeHelper.UpgradeFacadeImpl
            // Clicks 1 to 3 install the APK. The fourth click, if downloadUrl is non-empty, opens
            // the URL in a browser and resets the count, so the eighth click opens it again. With
            // an empty URL, every click installs.
            if (++clickCount > 3 && response != null && !TextUtils.isEmpty(response.downloadUrl)) {
                // 点击超过三次，改为通过网页打开下载地址
                clickCount = 0
                helper.openDownloadUrl(activity, response.downloadUrl)
            } else {
                helper.installApk(activity)
            }
            dialog.setSureButton(R.string.mini_upgrade_install, this)
        }
    }

    private class ResumeDownloadListener(dialog: ScrollMessageDialog) : View.OnClickListener {
        private val dialog: ScrollMessageDialog

        init {
            this.dialog = dialog
        }

        override fun onClick(v: View?) {
            (UpgradeHelper.instance as UpgradeHelper.UpgradeFacadeImpl).resume()
            // The resume label stays until the next onProgress replaces both text and listener.
            dialog.setSureButton(R.string.mini_upgrade_resume_download, this)
        }
    }

    private inner class RetryDownloadListener(dialog: ScrollMessageDialog) : View.OnClickListener {
        private val dialog: ScrollMessageDialog

        init {
            this.dialog = dialog
        }

        override fun onClick(v: View?) {
            val response = upgradeResponse
            // With a saved response, the download restarts with true as its second argument.
            // Without one, a forced check runs again, which also toasts when no upgrade is found.
            if (response != null) {
                (UpgradeHelper.instance as UpgradeHelper.UpgradeFacadeImpl).startDownload(response, true)
            } else {
                checkUpgrade(activity, true)
            }
            dialog.setSureButton(R.string.mini_upgrade_retry_download, this)
        }
    }

    /**
     * Set each time a dialog is configured, so it follows the latest shown response.
     */
    private var forced = false
    /**
     * The last response shown, read by the install and retry listeners.
     */
    private var upgradeResponse: UpgradeResponse? = null
}
