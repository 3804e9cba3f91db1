/*
 * Gson-mapped HTTP response with hang-up time figures (left, per game, daily, ongoing) and a
 * condition type, each an Int starting at 0.
 */
package com.netease.android.cloudgame.gaming.net

import com.netease.android.cloudgame.network.SimpleHttp

import com.google.gson.annotations.SerializedName

class MobileHangUpTimeResp : SimpleHttp.Response() {
    @SerializedName("left_time")
    var leftTime: Int = 0

    @SerializedName("game_hang_up_time")
    var gameHangUpTime: Int = 0

    @SerializedName("daily_hang_up_time")
    var dailyHangUpTime: Int = 0

    @SerializedName("hang_up_ing_time")
    var hangUpIngTime = 0

    @SerializedName("condition_type")
    var conditionType = 0
}
