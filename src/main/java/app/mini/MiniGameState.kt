/*
 * State hooks for reset, enter, exit, a Long timeout and GameStatus changes.
 */
package app.mini

import app.plugin.PluginModule

interface MiniGameState : PluginModule {
    fun onStateReset()
    fun onStateEnter()
    fun onStateTimeout(timeout: Long)
    fun onStateChanged(state: GameStatus, timeout: Boolean)
    fun onStateExit()
}
