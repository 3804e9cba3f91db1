/*
 * Copies a picture or video from a URL into the app's external Pictures or Movies folder on a
 * background thread, then reports the saved path or the error on the main thread. save does the
 * copy and hands the outcome to a callback; startVideoDownload and downloadPicImpl choose the
 * target file and route that outcome to onSuccess or onFailure, which log and show a toast. When a
 * video finishes, busy is cleared and the next waiting video in queue, if any, is started, which
 * sets busy again.
 */
package com.netease.android.cloudgame.gaming.download

import android.content.Context
import android.os.Environment
import app.log.Logger2
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.gaming.R
import common.util.DensityUtil
import java.io.File
import java.net.URL
import java.util.LinkedList

/**
 * Saves screenshots (a URL, or a file's path) and lite videos into
 * the app's Pictures/Movies folders. Videos go one at a time; the rest wait in [queue].
 */
class MobileDownloader(private val context: Context) : AbstractDownloader<String>() {
    @JvmField var lastDownloadTime = 0L
    @JvmField val queue = LinkedList<LiteVideoInfo>()
    @JvmField var busy = false

    fun startVideoDownload(video: LiteVideoInfo) {
        busy = true
        // A video with no name is saved under the current time in milliseconds, e.g. "12345.mp4".
        val name = video.name ?: (System.currentTimeMillis().toString() + ".mp4")
        save(video.url!!, File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), name)) { file, error ->
            busy = false
            if (file != null) onSuccess(file.path, video) else onFailure(error!!, video)
            queue.poll()?.let { startVideoDownload(it) }
        }
    }

    fun downloadPicImpl(urlOrName: Any?, gameCode: String) {
        val name = gameCode + "_" + System.currentTimeMillis() + ".jpg"
        // A string without "://" is taken as a local path and turned into a file: URI, so both
        // kinds are opened the same way by URL.openStream.
        val url = urlOrName.toString().let { if (it.contains("://")) it else File(it).toURI().toString() }
        save(url, File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name)) { file, error ->
            if (file != null) onSuccess(file.path, gameCode) else onFailure(error!!, gameCode)
        }
    }

    private fun save(url: String, target: File, done: (File?, Exception?) -> Unit) {
        CGApp.execute(Runnable {
            try {
                target.parentFile?.mkdirs()
                URL(url).openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
                CGApp.runOnMainThread(Runnable { done(target, null) })
            } catch (e: Exception) {
                // The target is deleted on any failure so a partly written file is not left
                // behind.
                target.delete()
                CGApp.runOnMainThread(Runnable { done(null, e) })
            }
        })
    }

    override fun onSuccess(result: String, datum: Any?): Boolean {
        Logger2.info("MobileDownloader", "saved $result")
        DensityUtil.showToast(R.string.gaming_download_saved)
        return true
    }

    override fun onFailure(exception: Exception, datum: Any?): Boolean {
        Logger2.error("MobileDownloader", "save failed $datum", exception)
        DensityUtil.showToast(R.string.gaming_download_failed)
        return true
    }
}
