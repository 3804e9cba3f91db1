/*
 * A single-method listener; implementations branch on the event's "m" field.
 */
package app.mpay.api.callback

import org.json.JSONObject

/** Receives the MPay SDK's events as JSON {"m": name, ...}. */
interface CloudMPayCallback {
    fun handleEvent(objects: JSONObject?)
}
