/*
 * Immutable progress message; isSaving mirrors saving for callers that read it as a property.
 */
package app.lib.core.base.service.plugin.event

/** Progress of saving a lite video: saving while it runs, then one event with saving false. */
class LiteVideoSaveEvent(@JvmField val saving: Boolean, @JvmField val progress: Int) {
    val isSaving: Boolean get() = saving
}
