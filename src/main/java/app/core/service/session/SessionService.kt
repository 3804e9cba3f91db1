package app.core.service.session

import app.core.ServiceLocator
import app.log.Logger2
import app.mini.MiniAccountManager
import app.mini.MiniPluginComponent
import app.push.PushSettings

/** At start: reopen the saved account, or run as a guest until a login. */
class SessionService {
    @Volatile
    var guest = false

    /**
     * The saved account counts as logged in again: its listeners open its per-account state.
     * The manager's logout() is that login announcement (see MiniAccountManagerImpl).
     */
    fun restoreSession() {
        guest = false
        Logger2.info(TAG, "restore session ${PushSettings.getInstance().uid}")
        ServiceLocator.get(MiniAccountManager::class.java).logout()
    }

    /** No saved account: nothing per-account is opened until a login; the panels show the logged-out state. */
    fun startGuestSession() {
        guest = true
        Logger2.info(TAG, "guest session")
        ServiceLocator.getPluginService("account", MiniPluginComponent::class.java).getAccountState().userInfo.postValue(null)
    }

    companion object {
        private const val TAG = "SessionService"
    }
}
