/*
 * Answers permission queries and starts runtime permission requests through the
 * MiniResourceManager interface. Each loadResource call builds a fresh PluginPermissionRequest and
 * resolves it at once when nothing needs asking. Otherwise it either hands the caller's event
 * callback a task that can retry or report refusal, or asks the system directly. A
 * shared-preferences file holds one boolean per permission name, written by clearResource and read
 * by hasResource.
 */
package app

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.netease.android.cloudgame.application.CGApp
import app.base.BaseModule
import app.log.Logger2
import app.lifecycle.ActivityTracker
import app.mini.MiniEventCallback
import app.mini.MiniResourceManager
import app.mini.PermissionResult
import app.mini.PermissionResultListener
import app.util.BackgroundTask

public class PermissionManager : BaseModule(), MiniResourceManager {
    /**
     * Name of the preferences file that stores the per-permission flags; hasResource and
     * clearResource must use the same name.
     */
    private val neverAskPrefsName = "sp_cg_permission_never_ask"

    public override fun loadResource(permission: String?, callback: MiniEventCallback?, listener: PermissionResultListener?, activity: Activity?): PermissionResult {
        val request = PluginPermissionRequest()
        request.requestListener = callback
        var currentActivity: Activity? = activity
        if (currentActivity == null) {
            // Without a caller activity, the last tracked activity that is neither finishing nor
            // destroyed is used; the result can still be null, which sends requestPermissionNow
            // down the PermissionActivity path.
            currentActivity = ActivityTracker.createdActivities.keys.findLast { it != null && !it.isFinishing && !it.isDestroyed }
        }
        Logger2.log(request.tag, "request", permission, currentActivity, request.retryCount, request)

        if (request.retryCount > 3) {
            Logger2.warn("Requester", "already tried our best.skipping this request")
        } else {
            request.permission = permission
            request.callback = listener
            // Counts as granted when the name is null or empty, below API 23 where permissions are
            // fixed at install, or already held. The !! is reached only after the emptiness test
            // has passed.
            if (TextUtils.isEmpty(permission) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(CGApp.getContext(), permission!!)) {
                request.granted = true
                request.permanentlyDenied = false
                request.callback?.onResult(request)
                Logger2.log(request.tag, "done", request.permission, request.granted, request.permanentlyDenied)
            } else if (request.requestListener != null) {
                val task = BackgroundTask()
                task.addStep(PermissionRetryCallback(request, permission, currentActivity)).onFail(PermissionRefuseCallback(request))
                request.requestListener?.onEvent(task)
            } else {
                // The count goes up before each real system request, as it does in
                // PermissionRetryCallback.
                request.retryCount++
                request.requestPermissionNow(permission, currentActivity)
            }
        }
        return request
    }

    public override fun hasResource(permission: String?): Boolean {
        return CGApp.getContext().getSharedPreferences(neverAskPrefsName, 0).getBoolean(permission, false)
    }

    public override fun isResourceReady(permission: String?): Boolean {
        return TextUtils.isEmpty(permission) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(CGApp.getContext(), permission!!)
    }

    public override fun clearResource(permission: String?) {
        CGApp.getContext().getSharedPreferences(neverAskPrefsName, 0).edit().putBoolean(permission, true).apply()
    }

    public override fun onReset() {}
}
