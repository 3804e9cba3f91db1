package app.util

/** A parameterless action run by a dialog button or a task. */
interface ActionCallback {
    fun call()
}
