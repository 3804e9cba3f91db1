/*
 * A process-wide mutable variant number; isOneOf is true when current is among the given values,
 * and false when none are given.
 */
package shared.app.lib.core.base

/**
 * The product variant the app runs as. The recharge screens style their products differently
 * for variants 1, 2 and 3; the plain mini client is 0.
 */
object AppType {
    @JvmField var current = 0

    @JvmStatic fun isOneOf(vararg types: Int): Boolean = current in types
}
