/*
 * Callback reporting whether a start succeeded or failed.
 */
package app.mini

interface MiniStartCallback {
    fun onStartFailed()
    fun onStartSuccess()
}
