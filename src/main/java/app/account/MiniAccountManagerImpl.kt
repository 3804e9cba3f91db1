/*
 * Keeps the signed-in account's state for the rest of the app. Identity and the login flag are
 * read live from PushSettings, and per-account flags and counters go to a key-value table through
 * kv(). The fetched profile lands in accountState.userInfo. Login and logout announcements fan out
 * to the MiniActivityListener list, and heardUid remembers the last announced uid so that
 * bindListener can catch up a late listener. Profile fetches fan out to the userListeners list.
 * The login announcement reads the uid when it is called, so PushSettings must already hold the
 * new uid before logout() runs.
 */
package app.account

import app.callback.ResultCallback
import app.keyvalue.AccKeyValue
import app.log.Logger2
import app.mini.MiniAccountManager
import app.mini.MiniActivityListener
import app.mini.AccountState
import app.mini.MiniPluginComponent
import app.mini.VirtualAppService
import app.core.ServiceLocator
import app.push.PushSettings
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.db.CacheDataBase
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import app.api.ApiPaths
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The account as saved in PushSettings, with per-account values in the open CacheDataBase.
 * Names are scrambled as in the callers: logout() is called right after a login is saved and
 * tells the listeners the account logged in (onTitleChanged(uid)); refreshUser() ends the account
 * (onStarted()).
 * As the "account" plugin it holds the account state that the home panel watches.
 */
class MiniAccountManagerImpl : MiniAccountManager, MiniPluginComponent {
    /**
     * Copy-on-write lists let a listener unbind itself during a notification without disturbing
     * the loop, which walks a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<MiniActivityListener>()
    private val userListeners = CopyOnWriteArrayList<ResultCallback<String>>()
    private val accountState = AccountState()

    override fun getAccountState(): AccountState = accountState

    override fun getVirtualAppService(): VirtualAppService = ServiceLocator.get(VirtualAppService::class.java)

    /** The uid whose login the listeners last heard (a login, or the saved one restored after consent). */
    @Volatile
    private var heardUid: String? = null

    override fun logout() {
        // With no saved uid (null or empty), nothing is announced and heardUid keeps its old
        // value.
        val uid = getCurrentUid() ?: return
        heardUid = uid
        Logger2.info(TAG, "account login $uid")
        for (l in listeners) l.onTitleChanged(uid)
    }

    override fun refreshUser() {
        Logger2.info(TAG, "account logout")
        heardUid = null
        for (l in listeners) l.onStarted()
        // postValue works from any thread and hands the null to observers on the main thread
        // afterwards.
        accountState.userInfo.postValue(null)
    }

    /** present: a listener bound after the login was told hears it at once. */
    override fun bindListener(listener: MiniActivityListener, present: Boolean) {
        // addIfAbsent stops a listener that is bound twice from hearing every event twice.
        listeners.addIfAbsent(listener)
        // The uid is read once into a local, so the null check and the replay use the same uid
        // even if a logout clears heardUid in between.
        val uid = heardUid
        // The replay also needs PushSettings to still report a login, so a stale heardUid is not
        // replayed.
        if (present && uid != null && isLoggedIn()) listener.onTitleChanged(uid)
    }

    override fun removeListener(listener: MiniActivityListener) {
        listeners.remove(listener)
    }

    override fun addListener(listener: ResultCallback<String>?) {
        if (listener != null) userListeners.addIfAbsent(listener)
    }

    /**
     * An empty saved uid counts as no account, so callers only ever see null or a non-empty uid.
     */
    override fun getCurrentUid(): String? = PushSettings.getInstance().uid.takeIf { !it.isNullOrEmpty() }

    override fun isLoggedIn(): Boolean = PushSettings.getInstance().isLoggedIn

    override fun isGuest(): Boolean = !isLoggedIn()

    override fun isVip(): Boolean = getAccountToken(AccountKey.IS_VIP) == "true"

    /**
     * Null when there is no uid or it is not a number: "1024" gives 1024 and "u1024" gives null.
     */
    override fun getUserId(): Long? = getCurrentUid()?.toLongOrNull()

    /**
     * Null when the database is missing or closed; writes are then skipped and reads give null.
     */
    private fun kv() = CacheDataBase.instance?.takeIf { it.isOpen }?.accountKvDao

    override fun saveAccount(key: AccountKey, value: String) {
        kv()?.insert(AccKeyValue(key.name, value))
    }

    /** Room refuses the main thread, so a read from there (the user center) runs on a thread of its own and is awaited. */
    override fun getAccountToken(key: AccountKey): String? {
        // Wrapping the query in a FutureTask lets the same get() return the value whichever thread
        // ran it; a missing row or database gives null.
        val read = java.util.concurrent.FutureTask { kv()?.findByKey(key.name)?.value }
        // On the main thread the caller still waits in get() until the other thread has finished
        // the query.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) Thread(read).start() else read.run()
        return read.get()
    }

    /**
     * A missing or non-numeric value falls back to def: "3" gives 3 and "x" gives def.
     */
    override fun getLoginType(key: AccountKey, def: Int): Int = getAccountToken(key)?.toIntOrNull() ?: def

    override fun setLoginType(key: AccountKey, value: Int) = saveAccount(key, value.toString())

    override fun setAutoLogin(key: AccountKey, value: Boolean) = saveAccount(key, value.toString())

    /**
     * True only for the exact stored text "true", which is the form saveAccount receives from
     * Boolean.toString().
     */
    override fun checkAccount(key: AccountKey, showLoginDialog: Boolean): Boolean = getAccountToken(key) == "true"

    /** The cloud-game token of the signed-in account. */
    override fun requestToken(gameId: String, source: String, callback: SimpleHttp.SuccessCallback<String>) {
        // When logged out, the callback is not called at all.
        if (isLoggedIn()) callback.onSuccess(PushSettings.getInstance().token)
    }

    /** GET /api/v2/users/@me; the answer's account, VIP flags and free time are kept per account. */
    override fun fetchUserInfo(success: SimpleHttp.SuccessCallback<UserInfoResponse>, failed: SimpleHttp.FailureCallback) {
        val request = SimpleHttp.GetRequest<UserInfoResponse>(ApiPaths.getUrl("/api/v2/users/@me"))
        request.type = UserInfoResponse::class.java
        request.successCallback = SimpleHttp.SuccessCallback { info ->
            // Room refuses the main thread, where the answer arrives.
            com.netease.android.cloudgame.application.CGApp.runBlock(Runnable {
                // A null account name is saved as an empty string.
                saveAccount(AccountKey.ACCOUNT_NAME, info.account ?: "")
                saveAccount(AccountKey.IS_VIP, info.isVip.toString())
                saveAccount(AccountKey.IS_MINI_VIP, info.isMiniVip.toString())
                // toInt() narrows the value before it is stored as text, so getLoginType can read
                // it back as an Int.
                setLoginType(AccountKey.MOBILE_FREE_TIME_LEFT, info.freeTimeLeft.toInt())
            })
            // This uses setValue, not postValue, so observers get the info at once; LiveData
            // requires that call to run on the main thread.
            accountState.userInfo.value = info
            // User listeners get the current uid, or an empty string when none is saved, together
            // with the info, before the caller's own success callback runs.
            for (l in userListeners) l.onSuccess(getCurrentUid() ?: "", info)
            success.onSuccess(info)
        }
        request.failCallback = failed
        SimpleHttp.get().enqueue(request)
    }

    companion object {
        private const val TAG = "MiniAccountManager"
    }
}
