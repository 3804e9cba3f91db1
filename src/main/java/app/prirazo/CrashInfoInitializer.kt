/*
 * Merges the crash data of every provider into one JSON string for the crash kit.
 */
package app.prirazo

import android.content.Context
import com.netease.androidcrashhandler.NTCrashHunterKit
import org.json.JSONObject

/** Puts the providers' crash data in the report's "info" at start, so it is there before any crash. */
class CrashInfoInitializer : CrashInitializer {
    override fun initialize(context: Context, session: CrashSession) {
        val map = hashMapOf<String, Any?>()
        synchronized(PriraZo.dataProviders) {
            // Read under the list's lock; a null map adds nothing, and a later provider's key
            // overwrites an earlier one.
            PriraZo.dataProviders.forEach { it.getCrashData()?.let { d -> map.putAll(d) } }
        }
        runCatching { NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().putParam("info", JSONObject(map).toString()) }
    }
}
