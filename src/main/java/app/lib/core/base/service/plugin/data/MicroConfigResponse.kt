/*
 * A single-field response model; content stays null when it is absent.
 */
package app.lib.core.base.service.plugin.data

/** GET /api/v2/micro_configs as the home panel reads it: the help text of the time rows. */
class MicroConfigResponse {
    var content: String? = null
}
