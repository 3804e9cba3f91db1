/*
 * Failure handler for syncGroup. It runs onFinish directly on whatever thread delivers the
 * failure, then logs the code and message.
 */
package com.netease.android.cloudgame.config

import common.text.MessageBuilder
import com.netease.android.cloudgame.network.SimpleHttp

class GroupKeysFailure(private val onFinish: Runnable?) : SimpleHttp.FailureCallback {
    override fun onFailure(code: Int, msg: String) {
        onFinish?.run()
        MessageBuilder.buildAndLog("syncGroupKeys failure, code ", code, ", msg ", msg, "CustomizeSettingsV2")
    }
}
