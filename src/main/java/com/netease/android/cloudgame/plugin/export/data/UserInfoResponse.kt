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
    /** Signalling gateway of the game being played (with [GamePlaying]). */
    @JvmField @SerializedName("gateway_url") var gatewayUrl: String? = null
    var region: String? = null
    @SerializedName("region_name") var regionName: String? = null
    @SerializedName("game_exiting") var gameExiting: Boolean = false
    /** The game running now, or null when nothing is playing. */
    @JvmField @SerializedName("game_playing") var GamePlaying: PlayingInfo? = null

    /** End of the mobile VIP, seconds since the epoch; 0 without VIP. */
    @SerializedName("mobile_vip_expire_time") var mobileVipExpireTime: Long = 0

    fun getMenuVipInfoMobile(): String = if (mobileVipExpireTime <= 0) "" else
        java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(java.util.Date(mobileVipExpireTime * 1000))
    fun isAwards(): Boolean = awards
    fun isFree(): Boolean = free || freeTimeLeft > 0
    fun isPcVip(): Boolean = pcVip
    fun isGameExiting(): Boolean = gameExiting

    class PlayingInfo {
        @JvmField @SerializedName("game_code") var gameCode: String? = null
        /** "mobile"/"cloud-mobile" for a cloud phone; anything else is a cloud PC. */
        @JvmField @SerializedName("game_type") var gameType: String? = null
        @JvmField var region: String? = null
        @JvmField @SerializedName("region_name") var regionName: String? = null
        @JvmField @SerializedName("play_id") var playId: String? = null
        @JvmField @SerializedName("quality_key") var qualityKey: String? = null
        @JvmField @SerializedName("lock_info") var lockInfo: Size? = null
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
