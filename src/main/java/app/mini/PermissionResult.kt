/*
 * An interface for one permission's state; PermissionResultListener is a fun interface, so a
 * Kotlin lambda can receive such a result.
 */
package app.mini

import android.app.Activity

/** State of one runtime permission request. */
interface PermissionResult {
    fun checkPermission(activity: Activity)
    fun isGranted(): Boolean
    fun isPermanentlyDenied(): Boolean
    fun isLocationOpDenied(): Boolean
    fun openAppSettings()
}

fun interface PermissionResultListener {
    fun onResult(result: PermissionResult)
}
