/*
 * Drives one APK download through DefaultDownloader and sends its callbacks on to the registered
 * listeners. ApiImpl is both the caller's control surface (startDownload, retry, pause, prepare)
 * and the DownloadListener the downloader calls back. A running flag drops any new start until an
 * error, a pause or completion clears it. A completion flag in MiniConfig2 and a per-url total
 * length in SharedPreferences outlast the process.
 */
package app.gaming.download

import android.content.Context
import app.cloud.game.core.net.DefaultDownloader
import app.cloud.game.core.net.DownloadListener
import app.cloud.game.core.net.DownloadListenerDefaults
import app.cloud.game.core.net.DownloadRequest
import app.core.network.NetworkMonitor2
import app.log.Logger2
import app.settings.MiniConfig2
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.MiniUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The full game's APK, downloaded into the app's files (enhance/cg_mini_game_apk) and resumed
 * with a Range request from what is already on disk. Listeners hear on the main thread.
 */
class MiniDownload {

    interface Listener {
        fun onDownloadStart()
        fun onDownloadPaused()
        /**
         * contentLength is the bytes so far and totalLength the full size, in the order onProgress
         * passes them.
         */
        fun onDownloadProgress(contentLength: Long, totalLength: Long)
        fun onDownloadComplete()
        /**
         * Sent instead of an error while the connection is down. totalLength comes from the cached
         * size and is 0 if none was seen.
         */
        fun onDownloadWaiting(contentLength: Long, totalLength: Long)
        fun onDownloadError(code: Int, message: String?)
        /**
         * Sent only when notification is on and the url differs from the last one.
         */
        fun onDownloadDataChanged(downloadData: DownloadData?)
        /** The listener's own start: download unless the file is already there. */
        fun startDownload()
        /** Nothing runs yet: the listener shows where the download stands (done, paused or not begun). */
        fun onDownloadIdle() {}
        /** The full game is installed and can be opened. */
        fun onDownloadLaunchable() {}
    }

    interface DataProvider {
        fun setNotifyDownloadDataChange(notify: Boolean)
    }

    class ApiImpl : DataProvider, DownloadListener {
        /**
         * Copy-on-write, so a listener may add or remove listeners during a callback loop without
         * a ConcurrentModificationException.
         */
        private val listeners = CopyOnWriteArrayList<Listener>()
        private val downloader = DefaultDownloader()
        /**
         * The last data passed to startDownload; retry and the cached length key on its url.
         */
        private var data: DownloadData? = null
        /**
         * Off by default. When on, startDownload tells listeners about a url change.
         */
        private var notifyDataChange = false
        /**
         * True from startDownload until onError, onPaused or onDownloadComplete; while it is true,
         * new starts are dropped.
         */
        private var running = false
        /** Downloading in full-speed mode; a retry goes on in the same mode. */
        var fullSpeed = false

        /**
         * Recomputed on each read; it falls back to the internal filesDir when getExternalFilesDir
         * returns null.
         */
        val file: File
            get() = File(File(CGApp.getContext().let { it.getExternalFilesDir(null) ?: it.filesDir }, "enhance"), FILE_NAME)

        fun addListener(listener: Listener) {
            if (!listeners.contains(listener)) listeners.add(listener)
        }

        fun removeListener(listener: Listener) {
            listeners.remove(listener)
        }

        override fun setNotifyDownloadDataChange(notify: Boolean) {
            notifyDataChange = notify
        }

        /** restart drops what is on disk; otherwise the download goes on from the file's length. */
        fun startDownload(context: Context?, data: DownloadData, restart: Boolean, fullSpeed: Boolean) {
            // A call while running is dropped whole, including its new data and fullSpeed.
            if (running) return
            // Compared before data is replaced. On the first call this.data is null, so any
            // non-null url counts as a change.
            val changed = this.data?.url != data.url
            this.data = data
            this.fullSpeed = fullSpeed
            // Deleting before the length is read makes the request start from byte 0.
            if (restart) file.delete()
            Logger2.info(TAG, "start download ${data.url} from ${getFileCurrentLength()}, full speed:$fullSpeed")
            // Clearing the completion flag first makes isFileAvailable false for the whole
            // download, even if a finished file is on disk.
            MiniConfig2.putBoolean("mini_store", "is_download_complete", false)
            running = true
            listeners.forEach { it.onDownloadStart() }
            // The resume offset is the file's current length: with 40 MB on disk, the request
            // starts at 40 MB. md5 travels with the request for the downloader's check.
            downloader.prepare(DownloadRequest(data.url, file.parent, file.name, getFileCurrentLength()).apply { md5 = data.md5 })
            downloader.start(this)
            // Data-change listeners run after the download has begun, and only when notification
            // is on.
            if (changed && notifyDataChange) listeners.forEach { it.onDownloadDataChanged(data) }
        }

        /** Goes on with the last download from where it stopped. */
        fun retry() {
            // Does nothing before the first startDownload, because data is null. restart false
            // keeps what is on disk.
            data?.let { startDownload(CGApp.getContext(), it, false, fullSpeed) }
        }

        /** Tells the listeners where the full game stands before a download: installed (launchable), else idle. */
        fun prepare(context: Context, data: DownloadData) {
            // Installed wins: listeners hear launchable even while a download runs. If the game is
            // not installed and a download runs, they hear nothing.
            if (MiniUtils.isPackageAvailable(context, data.packageName)) {
                listeners.forEach { it.onDownloadLaunchable() }
            } else if (!running) {
                listeners.forEach { it.onDownloadIdle() }
            }
        }

        /**
         * running stays true until the downloader reports onPaused.
         */
        fun pause() {
            downloader.pause()
        }

        /**
         * Both must hold: the file exists as a regular file and the last download completed. A
         * partial file reads false.
         */
        fun isFileAvailable(): Boolean = file.isFile && MiniConfig2.getBoolean("mini_store", "is_download_complete", false)

        /**
         * 0 when the file is missing, so a fresh download starts at byte 0.
         */
        fun getFileCurrentLength(): Long = if (file.exists()) file.length() else 0L

        private fun cachedLength(): Long =
            CGApp.getContext().getSharedPreferences("content_length_file", Context.MODE_PRIVATE).getLong(data?.url, 0L)

        override fun onProgress(currentBytes: Long, totalBytes: Long) {
            // Writes only when the size is known and differs from the stored one, which avoids a
            // preference write on every progress tick.
            if (totalBytes > 0 && cachedLength() != totalBytes) {
                CGApp.getContext().getSharedPreferences("content_length_file", Context.MODE_PRIVATE)
                    .edit().putLong(data?.url, totalBytes).apply()
            }
            listeners.forEach { it.onDownloadProgress(currentBytes, totalBytes) }
        }

        override fun onError(errorCode: Int, currentBytes: Long) {
            running = false
            Logger2.info(TAG, "download error $errorCode at $currentBytes")
            // Codes 2 or 6 while offline mean waiting: code 2 offline gives
            // onDownloadWaiting(bytes so far, cached total). The same code online, or any other
            // code, gives onDownloadError.
            if ((errorCode == 2 || errorCode == 6) && !NetworkMonitor2.isConnected()) {
                listeners.forEach { it.onDownloadWaiting(currentBytes, cachedLength()) }
            } else {
                listeners.forEach { it.onDownloadError(errorCode, "download error $errorCode") }
            }
        }

        override fun onPaused(currentBytes: Long) {
            running = false
            listeners.forEach { it.onDownloadPaused() }
        }

        override fun onDownloadComplete(file: File) {
            running = false
            // Set before listeners run, so isFileAvailable is already true inside their
            // onDownloadComplete.
            MiniConfig2.putBoolean("mini_store", "is_download_complete", true)
            listeners.forEach { it.onDownloadComplete() }
        }

        /** The downloader has checked the md5 given with the data (DownloadRequest.md5). */
        override fun verify(md5: String?, fileSize: Long): Boolean = DownloadListenerDefaults.verify(this, md5, fileSize)

        /**
         * Any non-empty file counts as a valid APK; nothing here parses it.
         */
        override fun isApkValid(apkFile: File): Boolean = apkFile.length() > 0
    }

    companion object {
        private const val TAG = "MiniDownload"
        const val FILE_NAME = "cg_mini_game_apk"
    }
}
