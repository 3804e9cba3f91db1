/*
 * Gson model of one recharge product; prices stay strings as the server sends them, and timeUnit
 * decides how duration is read.
 */
package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName

/** One product of /api/v2/recharges?recharge_type=m_pay: play time (goods type 0) or a VIP card (1). */
class RechargeInfo {
    var id: String? = null
    var name: String? = null
    var price: String? = null
    @SerializedName("original_price") var originalPrice: String? = null
    @SerializedName("show_original_price") var showOriginalPrice: Boolean = false
    var prompt: String? = null
    @SerializedName("icon_url") var iconUrl: String? = null
    /** 1: [duration] counts days; otherwise hours. */
    @SerializedName("time_unit") var timeUnit: Int = 0
    /**
     * Example: timeUnit 1 with duration 2.0 means two days; timeUnit 0 with 2.0 means two hours.
     */
    var duration: Double = 0.0
    @SerializedName("micro_goods_type") var microGoodsType: Int = 0
}
