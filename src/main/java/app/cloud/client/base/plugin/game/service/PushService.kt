/*
 * Implementations take the JSON text ready-made, for example SocketRequest.toString().
 */
package app.cloud.client.base.plugin.game.service

/** Sends a request (its JSON text) over the push socket; registered under "push". */
interface PushService {
    fun send(message: String)
}
