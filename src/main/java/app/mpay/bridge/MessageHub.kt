/*
 * MessageBridge is the outgoing side and its Channel the incoming one; both end in the hub, which
 * hands each message to whatever listener is set when the main-thread post runs. MessageTask sets
 * that listener, and running on the dispatcher orders it with the deliveries already queued there.
 */
package app.mpay.bridge

import android.os.Handler
import android.os.Looper
import app.mpay.api.listener.MpayListener
import org.json.JSONObject

/**
 * Message channel between the local MPay SDK and the remote game: outgoing JSON goes to the
 * listener's onEncrypted (which relays it to the game), incoming text to its onMessage.
 * Both run on the dispatcher (main thread); nothing is delivered before a listener is attached.
 */
class MessageHub {
    val dispatcher = Handler(Looper.getMainLooper())
    var listener: MpayListener? = null

    fun send(json: JSONObject?) {
        // A null message is dropped before anything is posted.
        if (json == null) return
        dispatcher.post { listener?.onEncrypted(json.toString()) }
    }

    fun receive(text: String) {
        dispatcher.post { listener?.onMessage(text) }
    }
}

/** Sends results as JSON to the remote game; channel.sendText feeds text from the game in. */
class MessageBridge(private val hub: MessageHub) {
    val channel = Channel(hub)

    fun sendJson(json: JSONObject) = hub.send(json)

    class Channel(private val hub: MessageHub) {
        fun sendText(text: String) = hub.receive(text)
    }
}

/** Attaches the listener to the hub; posted on the hub's dispatcher. */
class MessageTask(private val hub: MessageHub, private val listener: MpayListener) : Runnable {
    override fun run() {
        hub.listener = listener
    }
}
