package app.mini

import android.app.Activity

/** The state of one runtime permission request. */
interface PermissionResult {
    fun checkPermission(activity: Activity)
    fun isGranted(): Boolean
    fun isPermanentlyDenied(): Boolean
    fun isLocationOpDenied(): Boolean
    fun openAppSettings()
}
