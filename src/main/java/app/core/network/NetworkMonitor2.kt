/*
 * Keeps the last network type seen and compares the active network with it whenever the system
 * reports a change, through either the network callback or the broadcast receiver. A change to
 * offline tells every listener it is disconnected. A change from unknown or offline tells them
 * they are connected. Any other switch of type tells them it changed, and a repeat of the same
 * type tells nobody. The query methods read ConnectivityManager afresh on every call.
 */
package app.core.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import com.netease.android.cloudgame.application.CGApp
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Network state from ConnectivityManager. AppCore registers networkCallback and connectivityReceiver;
 * both end in one check that tells listeners about connects, disconnects and switches of network type.
 */
object NetworkMonitor2 {

    @JvmField
    val instance: NetworkMonitor2 = this

    /**
     * addIfAbsent keeps each listener once, and copy-on-write lets a listener remove itself while
     * check is iterating.
     */
    private val listeners = CopyOnWriteArrayList<NetworkChangeListener>()

    /** Last seen network type (ConnectivityManager.TYPE_*), -1 when offline. */
    @Volatile
    private var lastType: Int? = null

    @JvmField
    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Both callbacks ignore which network changed and just recheck the active one.
        override fun onAvailable(network: Network) = check()
        override fun onLost(network: Network) = check()
    }

    @JvmField
    val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = check()
    }

    private fun manager(): ConnectivityManager =
        CGApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @JvmStatic
    fun addListener(listener: NetworkChangeListener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeListener(listener: NetworkChangeListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun getNetworkInfo(): NetworkInfo? = getActiveNetworkInfo()

    /**
     * Without the network-state permission the manager throws SecurityException, and that reads as
     * no network at all.
     */
    fun getActiveNetworkInfo(): NetworkInfo? = try {
        manager().activeNetworkInfo
    } catch (e: SecurityException) {
        null
    }

    fun isConnected(): Boolean = getActiveNetworkInfo()?.isConnected == true

    fun isWifi(): Boolean = getActiveNetworkInfo()?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true

    fun isMobile(): Boolean = getActiveNetworkInfo()?.let { it.isConnected && it.type == ConnectivityManager.TYPE_MOBILE } == true

    fun isWifiNetwork(): Boolean = isWifi()

    fun isCellular(): Boolean = isMobile()

    /** Metered (usually cellular) per ConnectivityManager; unknown counts as metered. */
    fun isMetered(): Boolean = try {
        manager().isActiveNetworkMetered
    } catch (e: SecurityException) {
        true
    }

    /** Compares the active network with the last one seen and tells listeners what changed. */
    internal fun check() {
        val info = getActiveNetworkInfo()
        // A network that is present but not connected counts as offline, -1.
        val type = if (info?.isConnected == true) info.type else -1
        val last = lastType
        // Updated before listeners run, so a check started from inside a listener sees the new
        // type and reports nothing.
        lastType = type
        // A move between two networks of the same type, such as from one Wi-Fi to another without
        // going offline, reports nothing.
        if (last == type) return
        for (listener in listeners) {
            // Example: WIFI to -1 gives disconnected, -1 or null to MOBILE gives connected, and
            // WIFI to MOBILE gives changed.
            when {
                type == -1 -> listener.onNetworkDisconnected()
                last == null || last == -1 -> listener.onNetworkConnected()
                else -> listener.onNetworkChanged()
            }
        }
    }
}
