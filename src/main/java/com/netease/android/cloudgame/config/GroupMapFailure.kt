/*
 * Failure handler for syncGroupMap that only logs the code and message. The caller's result
 * callback is not invoked.
 */
package com.netease.android.cloudgame.config

import common.text.MessageBuilder
import com.netease.android.cloudgame.network.SimpleHttp

object GroupMapFailure : SimpleHttp.FailureCallback {
    override fun onFailure(code: Int, msg: String) {
        MessageBuilder.buildAndLog("syncGroupMap failure,code ", code, ", msg ", msg, "CustomizeSettingsV2")
    }
}
