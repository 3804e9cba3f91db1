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
}
