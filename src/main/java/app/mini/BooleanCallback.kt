/*
 * A fun interface, so Kotlin lambdas can implement it directly.
 */
package app.mini

/** One-shot yes/no answer (login done, permission given...); null when there is no answer. */
fun interface BooleanCallback {
    fun onResult(ok: Boolean?)
}
