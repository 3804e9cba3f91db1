package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName

/** The signed-in user's account and play time as the server answers it. */
class UserInfoResponse {
    var account: String? = null
    @SerializedName("is_vip") var isVip: Boolean = false
    @SerializedName("is_mini_vip") var isMiniVip: Boolean = false
    @SerializedName("free_time_left") var freeTimeLeft: Long = 0
    @SerializedName("m_pay_time") var mPayTime: Long = 0
    @SerializedName("create_time") var createTime: Long = 0
    @SerializedName("is_pc_vip") var pcVip: Boolean = false
    @SerializedName("is_awards") var awards: Boolean = false
    @SerializedName("is_free") var free: Boolean = false
    @SerializedName("pc_free_time_left") var pcFreeTimeLeft: Long = 0
    var bluray: Boolean = false
    @JvmField @SerializedName("gateway_url") var gatewayUrl: String? = null
    var region: String? = null
    @SerializedName("region_name") var regionName: String? = null
    @SerializedName("game_exiting") var gameExiting: Boolean = false
    /** The game the user is playing now, null when none. */
    @JvmField @SerializedName("game_playing") var GamePlaying: Playing? = null

    fun isAwards(): Boolean = awards
    fun isFree(): Boolean = free || freeTimeLeft > 0
    fun isPcVip(): Boolean = pcVip
    fun isGameExiting(): Boolean = gameExiting

    class Size {
        @JvmField var width: Int = 0
        @JvmField var height: Int = 0
    }

    class Playing {
        @JvmField @SerializedName("game_code") var gameCode: String? = null
        @JvmField @SerializedName("game_type") var gameType: String? = null
        @JvmField var region: String? = null
        @JvmField @SerializedName("region_name") var regionName: String? = null
        @JvmField @SerializedName("quality_key") var qualityKey: String? = null
        @JvmField @SerializedName("lock_info") var lockInfo: Size? = null
        @JvmField var resolution: Size? = null
        @JvmField @SerializedName("last_resolution") var lastResolution: Size? = null
    }
}
