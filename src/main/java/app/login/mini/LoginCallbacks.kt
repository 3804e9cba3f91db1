package app.login.mini

import app.mini.BooleanCallback

/** Tells a waiting login caller that the login is done. */
fun BooleanCallback.notifyCallback() = onResult(true)
