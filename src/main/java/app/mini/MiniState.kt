/*
 * Holder pairing a login-success flag with an integer state.
 */
package app.mini

class MiniState(val loginSuccess: Boolean, val state: Int)
