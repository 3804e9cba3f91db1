/*
 * Account module contract. Login type, auto-login flag and saved values are kept per AccountKey,
 * and token and user-info requests answer through SimpleHttp callbacks. It also offers login,
 * guest and VIP queries and two listener registries, one taking ResultCallback<String> and one
 * taking MiniActivityListener.
 */
package app.mini

import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import app.callback.ResultCallback
import app.plugin.PluginModule

interface MiniAccountManager : PluginModule {
    fun logout()
    fun getLoginType(key: AccountKey, def: Int): Int
    fun requestToken(gameId: String, source: String, callback: SimpleHttp.SuccessCallback<String>)
    fun saveAccount(key: AccountKey, value: String)
    fun getCurrentUid(): String?
    fun getAccountToken(key: AccountKey): String?
    fun isLoggedIn(): Boolean
    fun isGuest(): Boolean
    fun isVip(): Boolean
    fun getUserId(): Long?
    fun setAutoLogin(key: AccountKey, value: Boolean)
    fun setLoginType(key: AccountKey, value: Int)
    fun refreshUser()
    fun fetchUserInfo(success: SimpleHttp.SuccessCallback<UserInfoResponse>, failed: SimpleHttp.FailureCallback)
    fun addListener(listener: ResultCallback<String>?)
    fun checkAccount(key: AccountKey, showLoginDialog: Boolean): Boolean
    fun bindListener(listener: MiniActivityListener, present: Boolean)
    fun removeListener(listener: MiniActivityListener)
}
