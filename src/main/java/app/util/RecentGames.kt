/*
 * Stores the list as one comma-joined string under the key codes; add rewrites it with the new
 * code first, and list splits it back.
 */
package app.util

import android.content.Context

/** Game codes this device has played, newest first (prefs "recent_games"), and the render workaround flag CGRtcConfig applies. */
object RecentGames {
    private const val MAX = 10

    /** Whether the renderer may skip its pending-texture check (applied to RenderManager by CGRtcConfig). */
    @JvmField var ignoreHasPendingTexture = false

    @JvmStatic
    fun add(context: Context, gameCode: String?) {
        if (gameCode.isNullOrEmpty()) return
        val prefs = context.getSharedPreferences("recent_games", Context.MODE_PRIVATE)
        // Existing entries that are empty or equal to the new code are dropped, so stored "b,a"
        // plus "a" becomes "a,b"; take(MAX) then keeps at most ten.
        val codes = listOf(gameCode) + (prefs.getString("codes", "") ?: "").split(",").filter { it.isNotEmpty() && it != gameCode }
        prefs.edit().putString("codes", codes.take(MAX).joinToString(",")).apply()
    }

    /**
     * An empty string splits into one empty item, which the filter removes, giving [].
     */
    @JvmStatic
    fun list(context: Context): List<String> =
        (context.getSharedPreferences("recent_games", Context.MODE_PRIVATE).getString("codes", "") ?: "").split(",").filter { it.isNotEmpty() }
}
