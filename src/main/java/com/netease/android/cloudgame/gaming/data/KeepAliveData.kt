/*
 * Gson-mapped response holding the remaining keep-alive time, 0 when absent.
 */
package com.netease.android.cloudgame.gaming.data

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.network.SimpleHttp

class KeepAliveData: SimpleHttp.Response() {
    @SerializedName("keep_alive_time_left")
    var keepAliveTimeLeft: Long = 0
}
