/*
 * Records whether the result list is non-empty in MiniConfig.hasMicroConfigs, then runs onFinish.
 * The result is cast to a List.
 */
package com.netease.android.cloudgame.config

import com.netease.android.cloudgame.network.SimpleHttp

class NonEmptyListSuccess<T>(private val onFinish: Runnable) : SimpleHttp.ResultCallback<T> {
    override fun onResult(result: T) {
        MiniConfig.hasMicroConfigs = (result as List<*>).isNotEmpty()
        onFinish.run()
    }
}
