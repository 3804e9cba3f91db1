/*
 * Stateless helpers that mostly delegate to CGApp, Gson, Uri and the Java network interfaces;
 * parsing and address lookups return 0, null or "" instead of throwing.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import android.view.View
import app.core.util.ProcessUtil
import com.netease.android.cloudgame.application.CGApp
import java.net.Inet4Address
import java.net.NetworkInterface

/** App-wide small helpers: version, keys for per-app tables and logs, lists, network addresses. */
object AppUtils {

    @JvmStatic
    fun getVersion(): String = CGApp.getAppInfo().versionName

    @JvmStatic
    fun getVersionCode(): Int = CGApp.getAppInfo().versionCode

    /** Key of one app key + channel (or library tag) pair, e.g. "k1_ch". */
    @JvmStatic
    fun joinKey(appKey: String?, tag: String?): String = "${appKey}_$tag"

    /**
     * Gives the same string as joinKey; a null part appears as the text null, so (null, "ch")
     * gives "null_ch".
     */
    @JvmStatic
    fun buildKey(appKey: String?, tag: String?): String = joinKey(appKey, tag)

    /** The key as a file name: anything but letters, digits, '_', '-' and '.' becomes '_'. */
    @JvmStatic
    fun safeName(name: String): String = name.replace(Regex("[^A-Za-z0-9_.-]"), "_")

    /**
     * Logs at info level under tag Track, prefixed with the joined key, e.g. "[k1_ch] started".
     */
    @JvmStatic
    fun log(appKey: String?, tag: String?, msg: String) {
        Log.i("Track", "[${joinKey(appKey, tag)}] $msg")
    }

    /** One-key login log line. */
    @JvmStatic
    fun log(msg: String) {
        Log.d("OneKeyLogin", msg)
    }

    /** The number in s, or 0 when s is null or not a number. */
    @JvmStatic
    fun parseInt(s: String?): Int = s?.trim()?.toIntOrNull() ?: 0

    /** json read as cls with Gson, or null when it does not parse. */
    @JvmStatic
    fun fromJson(json: String?, cls: Class<*>): Any? = try {
        // Builds a new Gson on each call; any exception, such as malformed JSON or a type
        // mismatch, becomes null.
        com.google.gson.Gson().fromJson(json, cls)
    } catch (e: Exception) {
        null
    }

    /**
     * Drops nulls and keeps the order: (a, null, b) gives [a, b].
     */
    @JvmStatic
    fun filterNotNull(vararg items: Any?): List<Any> = items.filterNotNull()

    @JvmStatic
    fun <T> singletonList(item: T): List<T> = listOf(item)

    /** The keys wanted from a per-game config group: the game id, when there is one. */
    @JvmStatic
    fun gameFilter(gameId: String?): List<String> = if (gameId.isNullOrEmpty()) emptyList() else listOf(gameId)

    /** Game code of a game page link, from its game_code (or gc) query parameter. */
    @JvmStatic
    fun parseGameCode(url: String): String? = Uri.parse(url).let {
        // game_code wins when both are present; "...?gc=abc" gives "abc", and a link with neither
        // gives null.
        it.getQueryParameter("game_code") ?: it.getQueryParameter("gc")
    }

    /**
     * Unwraps ContextWrapper layers through baseContext until one is an Activity; a null view, or
     * a chain ending in a context that is not a wrapper, gives null.
     */
    @JvmStatic
    fun getActivity(view: View?): Activity? {
        var context: Context? = view?.context
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    @JvmStatic
    fun exitApp() = ProcessUtil.exit()

    /** First non-loopback IPv4 address of this device, or "" when there is none. */
    @JvmStatic
    fun getIp(context: Context?): String = try {
        // getNetworkInterfaces may return null, hence orEmpty; addresses are scanned across all
        // interfaces in enumeration order, so the first match wins.
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress ?: ""
    } catch (e: Exception) {
        ""
    }

    /** DNS servers of the active network, comma-separated. */
    @JvmStatic
    fun getDns(context: Context): String = try {
        // No active network or no link properties gives "", as does any exception; a server
        // without a host address adds an empty entry between the commas.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.getLinkProperties(cm.activeNetwork)?.dnsServers.orEmpty().joinToString(",") { it.hostAddress ?: "" }
    } catch (e: Exception) {
        ""
    }
}
