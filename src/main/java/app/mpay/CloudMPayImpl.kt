/*
 * Sits between the MPay SDK and two audiences. SDK login, real-name and anti-addiction callbacks
 * arrive on this object and go out as JSON to every registered CloudMPayCallback. Results of
 * operations that take a ResultCallback or PaymentCallback are wrapped as {"m", "code", "data"}
 * and sent through the bridge to the hub's listener. Every SDK call goes through api(), so nothing
 * happens until mpayApi is set, and guestUid is the only state carried from one callback to the
 * next.
 */
package app.mpay

import android.util.Log
import app.mpay.api.CloudMPay
import app.mpay.api.callback.CloudMPayCallback
import app.mpay.bridge.MessageBridge
import app.mpay.bridge.MessageHub
import com.netease.mpay.AuthenticationCallback
import com.netease.mpay.MpayApi
import com.netease.mpay.PaymentCallback
import com.netease.mpay.User
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the MPay API built for the current activity, turns its login events into JSON events
 * {"m": ...} for the listeners (LoginPlugin), and sends operation results to the remote game
 * through the bridge.
 */
class CloudMPayImpl : CloudMPay, AuthenticationCallback {
    /**
     * Set by the caller for the current activity; while it is null, every public call below only
     * logs an error under its own name.
     */
    var mpayApi: MpayApi? = null
    val messageHub = MessageHub()
    val bridge = MessageBridge(messageHub)
    /**
     * Copy-on-write, so dispatch iterates a snapshot and a listener may add or remove listeners
     * during an event.
     */
    val listeners = CopyOnWriteArrayList<CloudMPayCallback>()
    /** Parameter of the SDK's exitGame; the remote "exitGame" message carries none. */
    var exitGameParam: String = ""
    private var guestUid: String? = null

    /**
     * Each callback only tags the result with its event name; a finished payment becomes
     * {"m":"onPayFinish","code":code,"data":orderId}, with "" when there is no result.
     */
    val payCallback = PaymentCallback { code, result -> reply("onPayFinish", code, result?.orderId) }
    val ticketCallback = MpayApi.ResultCallback { code, data -> reply("onTicket", code, data) }
    val ursPidCallback = MpayApi.ResultCallback { code, data -> reply("onUrsPid", code, data) }
    val thirdpartyCallback = MpayApi.ResultCallback { code, data -> reply("onThirdpartyCredentials", code, data) }
    val deviceTicketCallback = MpayApi.ResultCallback { code, data -> reply("onDeviceTicket", code, data) }
    val mobileBindCallback = MpayApi.ResultCallback { code, data -> reply("onMobileBind", code, data) }
    val aasCallback = MpayApi.ResultCallback { code, data -> reply("onAASDialog", code, data) }

    /**
     * A null data becomes "", so the remote side always finds a string under "data".
     */
    private fun reply(m: String, code: Int, data: String?) {
        bridge.sendJson(JSONObject().put("m", m).put("code", code).put("data", data ?: ""))
    }

    /**
     * Reads mpayApi once, so the block works on one instance even if the field is swapped
     * meanwhile.
     */
    private inline fun api(name: String, block: (MpayApi) -> Unit) {
        val api = mpayApi
        if (api == null) Log.e(name, "mpayApi is null skipping") else block(api)
    }

    /**
     * The impl itself is the AuthenticationCallback, so the login's outcome comes back through
     * onLoginSuccess, onLogout and the other overrides below.
     */
    fun login() = api("login") { it.login(this) }

    /** Continues the game's login once the real-name check passed. */
    fun resume() = login()

    fun openUserCenter() = api("openUserCenter") { it.openUserCenter() }

    fun startRealNameVerify() = api("startRealNameVerify") { it.startRealNameVerify(this) }

    fun showRealnameDialog() = api("showRealnameDialog") { it.showRealnameDialog(this) }

    fun queryAasLeftTime() = api("queryAasLeftTime") { it.queryAasLeftTime(this) }

    private fun dispatch(json: JSONObject) {
        for (listener in listeners) listener.handleEvent(json)
    }

    private fun userEvent(m: String, user: User): JSONObject = JSONObject().put("m", m)
        .put("uid", user.uid).put("token", user.token).put("devId", mpayApi?.deviceId ?: "")

    override fun onLoginSuccess(user: User) {
        // A guest login is remembered so a later bind can name the original guest.
        guestUid = if (user.guest) user.uid else null
        dispatch(userEvent("onLoginSuccess", user))
    }

    override fun onGuestBindSuccess(user: User) {
        // originGuestUid is JSON null when the last login was not a guest one or a logout came
        // between; clearing it keeps a second bind from naming the same guest.
        dispatch(userEvent("onGuestBindSuccess", user).put("originGuestUid", guestUid ?: JSONObject.NULL))
        guestUid = null
    }

    override fun onCheckResult(display: Boolean, needAuthenticate: Boolean) {
        dispatch(JSONObject().put("m", "onCheckResult").put("p1", display).put("p2", needAuthenticate))
    }

    /** p1 2 = verified; the dialog closed without verifying gives 1. */
    override fun onRealNameVerified() {
        dispatch(JSONObject().put("m", "onSetRealnameCallback").put("p1", 2))
    }

    override fun onDialogFinish() {
        dispatch(JSONObject().put("m", "onSetRealnameCallback").put("p1", 1))
    }

    override fun onLogout(message: String?, guest: Boolean) {
        guestUid = null
        dispatch(JSONObject().put("m", "onLogout").put("p1", message ?: "").put("p2", guest))
    }

    override fun onReachAASTimeout() {
        dispatch(JSONObject().put("m", "onReachAASTimeout"))
    }

    override fun onAASLeftTime(uiblocking: Boolean, leftTime: Long) {
        dispatch(JSONObject().put("m", "onAASLeftTime").put("p1", uiblocking).put("p2", leftTime))
    }
}
