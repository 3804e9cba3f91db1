/*
 * Runs on the calling thread: one POST whose body is a single zip streamed from the log files,
 * with the status kept in resultCode.
 */
package app.push.handler

import app.log.Logger2
import app.util.CacheDirectory
import com.netease.android.cloud.push.data.ResponseUploadLog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Zips the files of the log directory and POSTs them to the upload URL the server asked for,
 * with the user id in "X-User-Id".
 */
class UploadLogRunnable(private val request: ResponseUploadLog) : Runnable {

    /** Set after run(): the HTTP status, or -1 when the upload failed. */
    var resultCode = 0

    override fun run() {
        resultCode = try {
            // A missing directory makes listFiles return null, which becomes an empty list;
            // subdirectories are skipped, and an empty zip is still posted.
            val files = CacheDirectory.getLogDir(true).listFiles()?.filter(File::isFile).orEmpty()
            val conn = URL(request.uploadUrl).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/zip")
            conn.setRequestProperty("X-User-Id", request.userId.orEmpty())
            // Closing the zip through use writes its end records and finishes the request body
            // before responseCode reads the reply.
            ZipOutputStream(conn.outputStream).use { zip ->
                for (f in files) {
                    zip.putNextEntry(ZipEntry(f.name))
                    f.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
            conn.responseCode.also { conn.disconnect() }
        } catch (e: Exception) {
            // Any failure, from the connection or from reading a file, ends here and gives -1.
            Logger2.error("UploadLogRunnable", e)
            -1
        }
        Logger2.info("UploadLogRunnable", "upload log result $resultCode")
    }
}
