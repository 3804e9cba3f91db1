/*
 * A plain mutable holder; every field stays null until set.
 */
package app.push.model

/** The server's answer about the menu-ball activity: its code, section and page. */
class ActivityStatusResult {
    var code: String? = null
    var section: String? = null
    var url: String? = null
}
