/*
 * Gson model of the signed-in user's account, holding mini, cloud-phone and cloud-PC time and
 * status in one object. Fields not in the answer keep their defaults. Helper methods derive
 * booleans and display strings from them by comparing type strings, turning epoch seconds into
 * dates and checking the clock, and sameVipStatus compares two snapshots so callers can tell
 * whether the VIP flags changed.
 */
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

    /** Cloud coins left and what a minute of cloud-PC play costs. */
    @JvmField var coins: Long = 0
    /**
     * Defaults to 1.0 rather than 0 when the server leaves it out.
     */
    @SerializedName("coins_per_minute") var coinsPerMinute: Double = 1.0
    /** A cooperation (partner-billed) cloud-PC account: no time watchdog. */
    @JvmField @SerializedName("pc_cooperation") var pc_cooperation: Boolean = false
    /** Seconds of VIP and of free time left on the cloud phone. */
    @SerializedName("mobile_vip_time") var mobileVipTime: Long = 0
    @SerializedName("mobile_free_time") var mobileFreeTime: Long = 0
    /** Epoch seconds the cloud-phone VIP ends. */
    @SerializedName("mobile_vip_end_time") var mobileVipEndTime: Long = 0
    /** Cloud-phone type: "exp" (trial), "vip", "expired_vip"; the tips type names the tips page. */
    @JvmField @SerializedName("cloud_mobile_type") var cloudMobileType: String? = null
    /**
     * Defaults to an empty string, not null, unlike cloudMobileType.
     */
    @JvmField @SerializedName("cloud_mobile_tips_type") var cloudMobileTipsType: String = ""
    @JvmField @SerializedName("cloud_mobile_recycle_time") var cloudMobileRecycleTime: Long = 0
    @JvmField @SerializedName("vip_cloud_mobile_recycle_days") var vipCloudMobileRecycleDays: Int = 0
    /** Cloud-PC type: "new", "to_expired", "recreated"; times are epoch seconds. */
    @SerializedName("cloud_pc_type") var cloudPcType: String? = null
    @SerializedName("cloud_pc_expire_time") var cloudPcExpireTime: Long = 0
    @SerializedName("cloud_pc_last_expire_time") var cloudPcLastExpireTime: Long = 0
    @SerializedName("cloud_pc_recycled_date") var cloudPcRecycledDate: Long = 0
    @SerializedName("pc_data_quota_gb") var pCDataQuotaGB: Int = 0
    /** A limited free period of the game being played: end time (epoch s) and seconds left. */
    @SerializedName("game_free_end_time") var gameFreeEndTime: Long = 0
    @SerializedName("game_free_second_left") var gameFreeSecondLeft: Long = 0

    @JvmField var phone: String? = null

    /** The PC menu's account line: the VIP state, or the offer to become one; empty when the game shows none. */
    fun getMenuMessage(pcVip: Boolean, menuFlag: Boolean): String =
        if (!menuFlag) "" else if (pcVip) "云电脑会员" else "开通云电脑会员"

    /**
     * True only while some seconds of the free period remain; gameFreeEndTime is not checked.
     */
    fun isGameFree(): Boolean = gameFreeSecondLeft > 0
    /**
     * Seconds times 1000 give the milliseconds Date needs; the text uses the device's default time
     * zone, and 0 or less gives an empty string.
     */
    fun getMenuVipInfoMobile(): String = if (mobileVipEndTime <= 0) "" else
        java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(java.util.Date(mobileVipEndTime * 1000))
    /**
     * Date only, with the same empty result for 0 or less.
     */
    fun getMenuVipShortInfoMobile(): String = if (mobileVipEndTime <= 0) "" else
        java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date(mobileVipEndTime * 1000))
    /**
     * Plain string compares, so a null or unknown type makes all three checks false.
     */
    fun isCloudMobileTypeExp(): Boolean = cloudMobileType == "exp"
    fun isCloudMobileTypeVip(): Boolean = cloudMobileType == "vip"
    fun isCloudMobileTypeExpiredVip(): Boolean = cloudMobileType == "expired_vip"
    fun isCloudPcTypeNew(): Boolean = cloudPcType == "new"
    fun isCloudPcTypeToExpired(): Boolean = cloudPcType == "to_expired"
    fun isCloudPcTypeRecreated(): Boolean = cloudPcType == "recreated"
    /** The cloud PC's paid time is over (its expire time has passed). */
    fun isExpire(): Boolean = cloudPcExpireTime > 0 && cloudPcExpireTime * 1000 <= System.currentTimeMillis()

    fun isAwards(): Boolean = awards
    /**
     * True when flagged free or when any free time remains, e.g. free false with freeTimeLeft 60
     * gives true.
     */
    fun isFree(): Boolean = free || freeTimeLeft > 0
    fun isPcVip(): Boolean = pcVip
    fun isGameExiting(): Boolean = gameExiting

    companion object {
        /** Same VIP flags (cloud phone, mini, cloud PC); a null side counts as unchanged only if both are null. */
        @JvmStatic
        fun sameVipStatus(a: UserInfoResponse?, b: UserInfoResponse?): Boolean {
            // Example: both null gives true, one null gives false; otherwise only isVip, isMiniVip
            // and pcVip are compared, never the time left.
            if (a == null || b == null) return a === b
            return a.isVip == b.isVip && a.isMiniVip == b.isMiniVip && a.pcVip == b.pcVip
        }
    }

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
        /** The game may be watched live; flags may hold "nolive". */
        @JvmField @SerializedName("live_enabled") var liveEnabled: Boolean = false
        @JvmField var flags: List<String>? = null
        @JvmField @Transient var syncElapsedTime: Long = android.os.SystemClock.elapsedRealtime()
    }

    /**
     * Used for lock_info, resolution and last_resolution; a side missing from the answer stays 0.
     */
    class Size {
        @JvmField var width: Int = 0
        @JvmField var height: Int = 0
    }
}
