package app.mini

import android.app.Activity

/** The state of one runtime-permission request. */
interface PermissionResult {
    fun checkPermission(activity: Activity)
    fun isPermanentlyDenied(): Boolean
    fun isGranted(): Boolean
    fun isLocationOpDenied(): Boolean
    fun openAppSettings()
}
