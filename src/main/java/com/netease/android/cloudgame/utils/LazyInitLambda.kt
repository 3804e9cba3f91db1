/*
 * Wraps a LazyHolder as a function: each call adds the holder to its owner's holders, if there is
 * an owner, then runs the initializer.
 */
package com.netease.android.cloudgame.utils

import app.util.LazyHolder

class LazyInitLambda<T : Any>(private val holder: LazyHolder<T>): () -> T {
    override fun invoke(): T {
        holder.owner?.let {
            synchronized(it.holders) {
                it.holders += holder
            }
        }
        return holder.initializer()
    }

}
