/*
 * A Kotlin fun interface, so callers can pass a lambda.
 */
package app.util

/** A parameterless action handed to dialogs and handlers (confirm, cancel, retry...). */
fun interface ActionCallback {
    fun call()
}
