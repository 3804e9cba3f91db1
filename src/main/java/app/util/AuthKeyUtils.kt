/*
 * Builds a Session that holds the given key unchanged, null included.
 */
package app.util

object AuthKeyUtils {
    /** Wraps the stored auth key in a Session; the key is kept as stored. */
    @JvmStatic
    fun decode(key: String?): Session = Session(key)
}
