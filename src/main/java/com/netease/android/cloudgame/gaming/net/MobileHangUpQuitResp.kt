/*
 * Gson-mapped HTTP response holding the last hang-up time and a read flag that starts as true.
 */
package com.netease.android.cloudgame.gaming.net

import com.netease.android.cloudgame.network.SimpleHttp

import com.google.gson.annotations.SerializedName

class MobileHangUpQuitResp : SimpleHttp.Response() {
    @SerializedName("last_hang_up_time")
    var lastHangUpTime = 0

    // 已阅
    @SerializedName("last_read")
    var isLastRead = true
}
