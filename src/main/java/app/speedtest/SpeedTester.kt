/*
 * Measures download speed by reading a URL's body for up to durations.bandwidthTestDuration ms,
 * then converting the bytes read to bits per second. Callbacks lets the host supply the executor,
 * which LatencyTester also uses, and a logger for failures. The result always reaches the
 * BandwidthCallback through the main-thread handler.
 */
package app.speedtest

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL

/** Bandwidth test: downloads from the speed URL for a while and reports bits per second on the main thread. */
object SpeedTester {

    class Callbacks {
        var executor: ((Runnable, String) -> Unit)? = null
        var logger: ((Int, Array<Any?>) -> Unit)? = null
    }

    class Durations {
        var bandwidthTestDuration: Long = 3000L
        var latencyTestDuration: Int = 2000
    }

    @JvmField
    val callbacks = Callbacks()

    @JvmField
    val durations = Durations()

    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun startBandwidthTest(url: String?, callback: BandwidthCallback) {
        val task = Runnable {
            var bps = 0L
            var error: Exception? = null
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                val start = System.nanoTime()
                var bytes = 0L
                conn.inputStream.use { input ->
                    val buf = ByteArray(16 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        bytes += n
                        // The time check follows each read, so the last read may end past the
                        // limit; end of stream stops earlier.
                        if ((System.nanoTime() - start) / 1_000_000 >= durations.bandwidthTestDuration) break
                    }
                }
                conn.disconnect()
                // The 1 ms floor keeps the division defined: 3,000,000 bytes in 3000 ms gives
                // 3,000,000*8*1000/3000 = 8,000,000 bps.
                val ms = maxOf(1L, (System.nanoTime() - start) / 1_000_000)
                bps = bytes * 8L * 1000L / ms
            } catch (e: Exception) {
                error = e
                // On any failure, including a null or malformed url, bps stays 0 and the exception
                // goes to the callback.
                callbacks.logger?.invoke(6, arrayOf("bandwidth test failed", url, e.toString()))
            }
            val result = bps
            val failure = error
            main.post { callback.onDetected(url, result, failure) }
        }
        // A set executor returns Unit, so the Elvis branch starts a thread only when executor is
        // null.
        callbacks.executor?.invoke(task, "bandwidth-test") ?: Thread(task, "bandwidth-test").start()
    }
}
