/*
 * Receives a message as untyped data paired with a type string.
 */
package app.mini

interface MiniMessageHandler {
    fun onMessageReceived(data: Any, type: String)
}
