/*
 * Process-wide mutable flag that is off by default and exposed as a plain Java field.
 */
package app.gaming

object GameStateFlags {
    @JvmField
    var enabled: Boolean = false
}
