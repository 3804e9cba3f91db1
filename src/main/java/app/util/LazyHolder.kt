package app.util

import kotlin.reflect.KProperty

/**
 * Lazily creates a value and lets it be discarded. reset swaps in a fresh Lazy only if the current
 * one has already run, so the next read calls initializer again. The field is volatile so other
 * threads see the replacement.
 */
class LazyHolder<out T: Any>(val owner: LazyOwner, val initializer: () -> T) :
    ResettableLazy<T> {
    @Volatile
    private var lazyValue: Lazy<T> = initLazyHolder()

    private fun initLazyHolder(): Lazy<T> = lazy(com.netease.android.cloudgame.utils.LazyInitLambda(this))

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = lazyValue.value

    override fun reset() {
        if (lazyValue.isInitialized()) {
            lazyValue = initLazyHolder()
        }
    }

    override val value: T
        get() = lazyValue.value

    override fun isInitialized(): Boolean = lazyValue.isInitialized()
}
