package app.mini

/** Told once a permission request has finished. */
interface PermissionResultListener {
    fun onPermissionResult(result: PermissionResult)
}
