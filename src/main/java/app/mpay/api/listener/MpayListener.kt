/*
 * Two text hooks, one for each direction between the app and the remote game.
 */
package app.mpay.api.listener

/** onMessage: text from the remote game; onEncrypted: text to send to the remote game. */
interface MpayListener {
    fun onMessage(msg: String)
    fun onEncrypted(encrypt: String)
}
