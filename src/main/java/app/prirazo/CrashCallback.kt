/*
 * Java crash hook that gathers extra fields from every registered CrashDataProvider, serialises
 * them as one JSON object and attaches it under "info", either to the SDK's current params or,
 * when the SDK is absent, through the reflective postParams.
 */
package app.prirazo

import app.log.Logger
import com.netease.androidcrashhandler.NTCrashHunterKit
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack
import org.json.JSONObject

object CrashCallback : JavaCrashCallBack {
    override fun crashCallBack(e: Throwable?) {
        Logger.logExceptionWithMessage("PriraZo", e, "Crash Found!")
        val map = hashMapOf<String, Any?>()
        // Iterates under the set's own lock; null maps are skipped, and a key returned by two
        // providers keeps the value merged last.
        synchronized(PriraZo.dataProviders) {
            PriraZo.dataProviders.forEach {
                val data = it.getCrashData()
                if (data != null) {
                    map.putAll(data)
                }
            }
        }
        if (PriraZo.isSdkAbsent()) {
            PriraZo.postParams(hashMapOf("info" to JSONObject(map).toString()))
        } else {
            runCatching {
                NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().putParam("info", JSONObject(map).toString())
            }
        }
    }
}
