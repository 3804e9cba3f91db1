/*
 * Gson model of one page of free-time flow records, with the server's total count beside the
 * page's rows.
 */
package com.netease.android.cloudgame.mini.userinfo.data

import com.google.gson.annotations.SerializedName

/** One page of /api/v2/free_time_flows: rows plus the server's total. */
class DetailedFreeTime {
    /**
     * Reads 0 when the answer leaves the total out; items stays null rather than empty when
     * absent.
     */
    @SerializedName("total") var total: Int = 0
    @SerializedName("items") var items: List<Item>? = null

    class Item {
        @SerializedName("free_time_flow_id") var freeTimeFlowId: String? = null
        @SerializedName("flow_type") var flowType: String? = null
        /** Seconds since the epoch. */
        @SerializedName("create_time") var createTime: Long? = null
        /** Seconds obtained or consumed. */
        @SerializedName("update_free_time") var updateFreeTime: Long? = null
    }
}
