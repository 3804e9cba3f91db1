/*
 * Gson-mapped reply listing the user's feedback entries, each with status, text, id, support reply
 * and timestamps. It also carries the total count and the unread count.
 */
package com.netease.android.cloudgame.gaming.data

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.orDefaultIfEmpty
import java.io.Serializable

class FeedbacksResponse : SimpleHttp.Response() {

    /**
     * Serializable, so a whole entry can go through Java serialization; replyStatus starts as
     * "pending" and Gson keeps that value when the key is absent.
     */
    class Item : Serializable {
        /**
         *    当前反馈的状态
         */
        @SerializedName("reply_status")
        var replyStatus: String = "pending"
        
        /**
         * 反馈内容
         */
        @SerializedName("description")
        var description: String? = null
        
        /**
         * 反馈的唯一ID
         */
        @SerializedName("feedback_id")
        var feedbackId: String? = null
        
        /**
         * 客服回复信息
         */
        @SerializedName("reply")
        var reply: String? = null
            get() {
                // The getter passes the stored value through orDefaultIfEmpty with a fixed
                // acknowledgement text as the fallback, while the backing field keeps whatever
                // Gson set.
                return field.orDefaultIfEmpty("您好，你的问题我们已经收到了解，并会尽快处理给您一个满意答复。")
            }
        
        /**
         * 客服回复时间
         */
        @SerializedName("reply_time")
        var replyTime: Long = 0
        
        /**
         * 数据更新时间
         */
        @SerializedName("update_time")
        var updateTime: Long = 0
        
        /**
         * 反馈创建时间
         */
        @SerializedName("create_time")
        var createTime: Long = 0
        
    }
    
    /**
     * Stays null when the response has no items key, so callers must handle null as well as an
     * empty list.
     */
    @SerializedName("items")
    var items: List<Item>? = null
    
    @SerializedName("total")
    var total: Int = 0 // 总共用户反馈内容
    
    @SerializedName("no_read_num")
    var noReadNum: Int = 0 // 未读消息数量
}
