/*
 * ControllerImpl sits between a dialog's Listener list and one MiniDownload. It forwards start,
 * resume and release calls to the download, registers itself as the download's listener, and turns
 * the download's callbacks into the dialog's progress, speed, waiting, error and completion
 * events. prepare() must come first, because it is what attaches the controller to the download;
 * until then no download events reach the listeners. Speed is measured from the bytes already on
 * disk when the current run began.
 */
package app.cloud.game.base.gaming.download

import android.content.Context
import android.os.SystemClock
import app.gaming.download.DownloadData
import app.gaming.download.MiniDownload
import com.netease.android.cloudgame.utils.MiniUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** Drives the full game's download for a dialog: prepare asks it to start, unless the game is already there. */
class MiniDownloadController {

    interface Listener {
        fun onPrepared(data: DownloadData)
        /** Go ahead: the listener starts the download. */
        fun onDownloadStart()
        fun onProgress(loadedBytes: Long, totalBytes: Long)
        /** spendTime in ms since this run started, speed in bytes per second. */
        fun onDownloading(spendTime: Long, speed: Long)
        /** The game is installed already. */
        fun onReady()
        /** Stopped for want of a network. */
        fun onWaiting()
        fun onError(code: Int, message: String?)
        fun onComplete()
    }

    interface Downloader {
        fun addListener(listener: Listener)
        fun removeListener(listener: Listener)
        fun prepare(context: Context, data: DownloadData)
        fun startDownload(context: Context, data: DownloadData, restart: Boolean, fullSpeed: Boolean)
        fun resume()
        fun release()
        fun downloadedFile(): File
        fun isDownloadComplete(): Boolean
        fun getDownloadedBytes(): Long
    }

    /**
     * The class is inner, so each instance holds a reference to its MiniDownloadController.
     */
    inner class ControllerImpl : Downloader, MiniDownload.Listener {
        private val download = MiniDownload.ApiImpl()
        private val listeners = CopyOnWriteArrayList<Listener>()
        private var startTime = 0L
        private var startBytes = 0L

        override fun addListener(listener: Listener) {
            // A listener added twice still hears each event once.
            if (!listeners.contains(listener)) listeners.add(listener)
        }

        override fun removeListener(listener: Listener) {
            listeners.remove(listener)
        }

        override fun prepare(context: Context, data: DownloadData) {
            download.addListener(this)
            listeners.forEach { it.onPrepared(data) }
            // Listeners hear onPrepared first, then either onReady or onDownloadStart, never both.
            if (MiniUtils.isPackageAvailable(context, data.packageName)) {
                listeners.forEach { it.onReady() }
            } else {
                listeners.forEach { it.onDownloadStart() }
            }
        }

        override fun startDownload(context: Context, data: DownloadData, restart: Boolean, fullSpeed: Boolean) =
            download.startDownload(context, data, restart, fullSpeed)

        override fun resume() = download.retry()

        /** Stops hearing the download and pauses it; what is on disk stays for the next time. */
        override fun release() {
            // The controller detaches before the pause, so nothing the pause reports reaches these
            // listeners.
            download.removeListener(this)
            download.pause()
        }

        override fun downloadedFile(): File = download.file

        override fun isDownloadComplete(): Boolean = download.isFileAvailable()

        override fun getDownloadedBytes(): Long = download.getFileCurrentLength()

        override fun onDownloadStart() {
            // Sets the baseline for the speed: this run's start time and the bytes already on
            // disk.
            startTime = SystemClock.elapsedRealtime()
            startBytes = download.getFileCurrentLength()
        }

        override fun onDownloadPaused() {
        }

        override fun onDownloadProgress(contentLength: Long, totalLength: Long) {
            val spend = SystemClock.elapsedRealtime() - startTime
            listeners.forEach { it.onProgress(contentLength, totalLength) }
            // Counts only the bytes fetched in this run. For example, with 10,000,000 bytes on
            // disk at the start and 14,000,000 after 2,000 ms, the speed is 2,000,000 bytes per
            // second. When no time has passed, the speed is 0 instead of a division by zero.
            val speed = if (spend > 0) (contentLength - startBytes) * 1000 / spend else 0L
            listeners.forEach { it.onDownloading(spend, speed) }
        }

        override fun onDownloadComplete() = listeners.forEach { it.onComplete() }

        /**
         * The lengths are dropped; listeners only learn that the download is waiting.
         */
        override fun onDownloadWaiting(contentLength: Long, totalLength: Long) = listeners.forEach { it.onWaiting() }

        override fun onDownloadError(code: Int, message: String?) = listeners.forEach { it.onError(code, message) }

        override fun onDownloadDataChanged(downloadData: DownloadData?) {
        }

        override fun startDownload() {
        }
    }
}
