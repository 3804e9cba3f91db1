package app.util

/** The signed-in session kept for SimpleHttp; carries the stored auth key as is. */
class Session @JvmOverloads constructor(@JvmField var authKey: String? = null)
