package app.mini

fun interface PermissionResultListener {
    fun onResult(result: PermissionResult)
}
