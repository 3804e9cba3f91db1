/*
 * Callback pairing a Boolean result with a Runnable, plus text messages.
 */
package app.mini

interface MiniActionCallback {
    fun onAction(result: Boolean, data: Runnable)
    fun onMessage(data: String)
}
