/*
 * Contract for sources of extra crash fields; returning null contributes nothing.
 */
package app.prirazo

interface  CrashDataProvider {
    fun getCrashData(): Map<String, Any?>?
}
