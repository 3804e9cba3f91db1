/*
 * An owner keeps a list of resettable lazies; refs returns that same list object rather than a
 * copy, and concat passes the owner and the initializer to a new LazyHolder.
 */
package app.util

/** A lazy value that can be dropped so the next read computes it again. */
interface ResettableLazy<out T> : Lazy<T> {
    fun reset()
}

/** Keeps the lazies that have been read, so a settings sync can reset them all. */
class LazyOwner {
    val holders = ArrayList<ResettableLazy<*>>()
    val refs: ArrayList<ResettableLazy<*>> get() = holders
}

/** A property delegate owned by this owner; it registers with the owner whenever it computes. */
fun <T : Any> LazyOwner.concat(initializer: () -> T): LazyHolder<T> = LazyHolder(this, initializer)
