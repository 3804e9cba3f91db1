/*
 * Counts down a shared IntRef on each run and fires onFinish only when the count reaches exactly
 * zero.
 */
package com.netease.android.cloudgame.config

import kotlin.jvm.internal.Ref

class CountdownRunnable(private val ref: Ref.IntRef, private val onFinish: Runnable?) : Runnable {
    override fun run() {
        ref.element--
        if (ref.element == 0) {
            onFinish?.run()
        }
    }
}
