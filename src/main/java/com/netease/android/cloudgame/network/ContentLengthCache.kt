/*
 * Sends a HEAD request for a URL and stores the reported length in shared preferences, keyed by
 * the URL itself, so later readers can look it up without downloading the file.
 */
package com.netease.android.cloudgame.network

import android.content.Context
import com.netease.android.cloudgame.application.CGApp
import java.net.HttpURLConnection
import java.net.URL

/** Content lengths of remote files, asked with HEAD and kept in prefs "content_length_file". */
object ContentLengthCache {
    /** Blocks on the network; a failed HEAD keeps the old value. */
    @JvmStatic
    fun fetchContentLength(url: String?) {
        // A null or empty URL returns at once and stores nothing.
        if (url.isNullOrEmpty()) return
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "HEAD"
            val length = conn.contentLengthLong
            conn.disconnect()
            // contentLengthLong is -1 when the server gives no length; neither that nor 0 is
            // stored.
            if (length > 0) {
                CGApp.getContext().getSharedPreferences("content_length_file", Context.MODE_PRIVATE)
                    .edit().putLong(url, length).apply()
            }
        } catch (e: Exception) {
        }
    }
}
