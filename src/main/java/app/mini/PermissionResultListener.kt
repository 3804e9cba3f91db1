package app.mini

interface PermissionResultListener {
    fun onResult(result: PermissionResult)
}
