/*
 * Listener told when something starts, stops or changes title.
 */
package app.mini

interface MiniActivityListener {
    fun onStarted()
    fun onStopped()
    fun onTitleChanged(title: String)
}
