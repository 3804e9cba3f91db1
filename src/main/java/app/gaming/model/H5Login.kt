/*
 * Immutable data holder that carries only a user ID string.
 */
package app.gaming.model

data class H5Login(val userId: String)
