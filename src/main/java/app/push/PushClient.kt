/*
 * Keeps one socket at a time: start() builds it, onOpen signs in and then flushes what send()
 * queued while closed, and onClose clears the field so start() may build another. Incoming text is
 * parsed on the socket thread and handled on the main thread. This object's lock guards socket,
 * open and pending across the callers and the socket callbacks.
 */
package app.push

import android.os.Handler
import android.os.Looper
import app.cloud.client.base.plugin.game.service.PushService
import app.event.EventBusHolder
import app.log.Logger2
import app.mini.MiniGameRunner
import app.mini.MiniMessageHandler
import app.push.model.AuthRequest
import app.push2.NotifyHandler
import com.netease.android.cloud.push.data.Response
import com.netease.android.cloud.push.data.ResponseQueueSuccess
import com.netease.android.cloudgame.application.CGApp
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The push socket ("push" service, at ApiPaths.pushUrl unless a page sets another address): signs in with the stored
 * uid/token when it opens, sends requests, and hands every answer to the listeners (on the main thread), to
 * NotifyHandler (notifications, queue-success screen) and to the event bus. A queue success goes on the bus only from
 * the queue-success dialog, once the player accepts it.
 */
class PushClient : MiniGameRunner, PushService {
    private val listeners = CopyOnWriteArrayList<MiniMessageHandler>()
    private val main = Handler(Looper.getMainLooper())
    /**
     * Messages sent before the socket opened; stop() leaves them in place, so they go out after
     * the next sign-in.
     */
    private val pending = ArrayList<String>()
    @Volatile private var socket: WebSocketClient? = null
    @Volatile private var url: String? = null
    @Volatile private var open = false
    /**
     * Mutes only NotifyHandler; the bus and the listeners still get every response.
     */
    private var muted = false

    override fun setUrl(url: String) {
        this.url = url
    }

    override fun isRunning(): Boolean = socket != null

    override fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    override fun addListener(listener: MiniMessageHandler) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeListener(listener: MiniMessageHandler) {
        listeners.remove(listener)
    }

    @Synchronized
    override fun start() {
        // A URL set while a socket exists only takes effect on a start() after that socket is
        // gone, since a running socket returns below.
        val target = url ?: app.api.ApiPaths.instance.pushUrl
        if (socket != null) return
        val client = object : WebSocketClient(URI(target)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                val settings = PushSettings.getInstance()
                // Inside the socket object, send is the socket's own, so the sign-in skips the
                // queue and always goes out before the flushed messages.
                send(AuthRequest(settings.uid, settings.token, 1).toString())
                synchronized(this@PushClient) {
                    open = true
                    pending.forEach { send(it) }
                    pending.clear()
                }
            }

            override fun onMessage(message: String) = onReceived(message)

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Logger2.info(TAG, "closed $code $reason")
                synchronized(this@PushClient) {
                    open = false
                    // Only the socket still in the field clears it, so a late close of a replaced
                    // socket leaves the new one alone; nothing here reconnects after a close.
                    if (this@PushClient.socket === this) this@PushClient.socket = null
                }
            }

            override fun onError(ex: Exception?) {
                Logger2.error(TAG, "socket error: $ex")
            }
        }
        socket = client
        client.connect()
    }

    /** Sent at once when the socket is open, otherwise once it opens. */
    @Synchronized
    override fun send(message: String) {
        val current = socket
        // Example: after start() but before onOpen, socket is set yet open is false, so the
        // message waits in pending.
        if (current != null && open) current.send(message) else pending.add(message)
    }

    @Synchronized
    override fun stop() {
        socket?.close()
        socket = null
        open = false
    }

    private fun onReceived(text: String) {
        val response = Response.from(text) ?: return
        main.post {
            if (!muted) {
                NotifyHandler().handleResponse(CGApp.getContext(), text)
                // Only a queue success with a valid ticket opens the queue-success screen, and
                // only while not muted.
                if (response is ResponseQueueSuccess && response.isValidTicket()) {
                    NotifyHandler.showQueueSuccessIfNotTop(CGApp.getContext(), response)
                }
            }
            if (response !is ResponseQueueSuccess) EventBusHolder.bus.post(response)
            // Listeners get every parsed response, queue successes and muted ones included, with
            // "" when it has no op.
            listeners.forEach { it.onMessageReceived(response, response.op ?: "") }
        }
    }

    companion object {
        private const val TAG = "PushClient"
    }
}
