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
    /** Signalling gateway of the game being played (with [GamePlaying]). */
    @JvmField @SerializedName("gateway_url") var gatewayUrl: String? = null
    /** The game running now, or null when nothing is playing. */
    @JvmField @SerializedName("game_playing") var GamePlaying: PlayingInfo? = null

    class PlayingInfo {
        @JvmField @SerializedName("game_code") var gameCode: String? = null
        /** "mobile"/"cloud-mobile" for a cloud phone; anything else is a cloud PC. */
        @JvmField @SerializedName("game_type") var gameType: String? = null
        @JvmField var region: String? = null
        @JvmField @SerializedName("region_name") var regionName: String? = null
        @JvmField @SerializedName("play_id") var playId: String? = null
        @JvmField var resolution: Size? = null
        @JvmField @SerializedName("last_resolution") var lastResolution: Size? = null
        /** Seconds played when the info was synced, at [syncElapsedTime] (elapsedRealtime ms). */
        @JvmField @SerializedName("play_time") var playTime: Long = 0
        @JvmField @Transient var syncElapsedTime: Long = android.os.SystemClock.elapsedRealtime()
    }

    class Size {
        @JvmField var width: Int = 0
        @JvmField var height: Int = 0
    }
}
