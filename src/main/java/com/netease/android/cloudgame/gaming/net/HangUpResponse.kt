package com.netease.android.cloudgame.gaming.net

import com.netease.android.cloudgame.network.SimpleHttp

import com.google.gson.annotations.SerializedName

/**
 * Answer of GET /api/v2/users/@me/pc-halt-info: the last halt (hang-up) span of the cloud PC in
 * seconds, whether it is still halting or was closed, and the close reason (1208 no time left, 3
 * closed after too long away).
 */
class HangUpResponse : SimpleHttp.Response() {
    @JvmField
    var begin: Long = 0

    @JvmField
    var end: Long = 0

    @JvmField
    @SerializedName("close_code")
    var code: Int = 0

    @JvmField
    var status: String? = null

    fun isHalting(): Boolean = "halting" == status

    fun isClosed(): Boolean = "closed" == status

    fun isInValidData(): Boolean = begin <= 0 || end < begin || (!isHalting() && !isClosed())
}
