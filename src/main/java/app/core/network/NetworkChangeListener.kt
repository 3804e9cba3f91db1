/*
 * The three callbacks that NetworkMonitor2.check chooses among, one for each kind of change it
 * detects.
 */
package app.core.network

/** Told by NetworkMonitor2 when the device's network comes, goes or switches. */
interface NetworkChangeListener {
    fun onNetworkConnected()
    fun onNetworkDisconnected()
    fun onNetworkChanged()
}
