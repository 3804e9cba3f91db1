/*
 * Carries one permission request and its outcome: the listener to notify, the attempt count, and
 * the granted and permanently-denied flags. requestPermissionNow opens the system prompt through a
 * BaseActivity or through PermissionActivity. checkPermission later reads the answer back, and
 * finishRequest stores the flags and notifies the listener. It also offers helpers that open the
 * app settings page and read the fine-location app-op on one manufacturer's devices.
 */
package app

import android.app.Activity
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.base.activity.BaseActivity
import app.log.Logger2
import app.mini.MiniEventCallback
import app.mini.PermissionResult
import app.mini.PermissionResultListener
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.enhance.R
import com.netease.android.cloudgame.enhance.utils.PermissionActivity

public class PluginPermissionRequest : PermissionResult {
    internal val tag = "PluginPermission"
    internal var callback: PermissionResultListener? = null
    /**
     * Set only while the caller wants to run the retry flow itself; both task callbacks clear it.
     */
    internal var requestListener: MiniEventCallback? = null
    internal var permission: String? = null
    internal var granted = false
    internal var permanentlyDenied = false
    internal var retryCount = 0

    public override fun checkPermission(activity: Activity) {
        val perm = permission
        if (perm == null) {
            finishRequest(false, false)
            return
        }
        val isGranted = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, perm)
        // A permission that is not granted and has no rationale to show counts as permanently
        // denied. For example, a denial with rationale false gives granted=false and
        // permanentlyDenied=true.
        val isDeniedT = if (isGranted) false else !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)
        finishRequest(isGranted, isDeniedT)
    }

    public override fun isPermanentlyDenied(): Boolean {
        return permanentlyDenied
    }

    public override fun isGranted(): Boolean {
        return granted
    }

    public override fun isLocationOpDenied(): Boolean {
        // Devices from any other manufacturer return false without querying AppOpsManager.
        if (!Build.MANUFACTURER.lowercase().contains("xiaomi")) {
            return false
        }
        val appOpsManager = CGApp.getContext().getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val op = appOpsManager.checkOp(AppOpsManager.OPSTR_FINE_LOCATION, Binder.getCallingUid(), CGApp.getContext().packageName)
        return op == AppOpsManager.MODE_IGNORED
    }

    public override fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", CGApp.getContext().packageName, null)
        intent.setData(uri)
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            CGApp.getContext().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            try {
                val intent2 = Intent(Settings.ACTION_SETTINGS)
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                CGApp.getContext().startActivity(intent2)
            } catch (ignored: ActivityNotFoundException) {
                // Shown only when neither the app details page nor the general settings screen can
                // be opened.
                common.ui.ToastUtils.showToast(R.string.common_go_setting)
            }
        }
    }

    fun finishRequest(isGranted: Boolean, isDeniedFinal: Boolean) {
        granted = isGranted
        permanentlyDenied = isDeniedFinal
        callback?.onResult(this)
        Logger2.log(tag, "done", permission, granted, permanentlyDenied)
    }

    fun requestPermissionNow(permission: String?, activity: Activity?) {
        if (activity is BaseActivity) {
            val baseActivity = activity as BaseActivity
            val perm = permission!!
            // Stored on the activity so that its permission result can reach this request; on this
            // path a null permission makes the !! above throw.
            baseActivity.pendingCallback = this
            ActivityCompat.requestPermissions(activity, arrayOf(perm), 1)
            Logger2.log(tag, "realRequestPermission", baseActivity)
        } else {
            PermissionActivity.start(permission, this)
            Logger2.log(tag, "realRequestPermission", "new")
        }
    }
}
