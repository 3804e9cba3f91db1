/*
 * Holds the process-wide flag and the single CloudMPayImpl, which is built lazily and
 * thread-safely on the first get().
 */
package app.mpay.api

import app.mpay.CloudMPayImpl

/** The local MPay bridge of the cloud game: one per process. */
interface CloudMPay {
    companion object {
        /** Set once the MPay SDK's application hooks have run (LoginPlugin.initSdk). */
        @JvmStatic
        @Volatile
        var initialized = false

        private val impl by lazy { CloudMPayImpl() }

        @JvmStatic
        fun get(): CloudMPay = impl
    }
}
