package app.mini

/** A yes/no answer from an asynchronous step (login, dialogs). */
interface BooleanCallback {
    fun onResult(ok: Boolean?)
}
