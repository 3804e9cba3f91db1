/*
 * Always builds a status, from an empty object when data is missing, so dataQueueStatus is
 * non-null after parsing; any errcode other than 0 sets queueError.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

/** The push server's answer to an enqueue: the queue status, or an error code. */
class ResponseQueue : Response() {
    var dataQueueStatus: DataQueueStatus? = null

    override fun fromJson(json: JSONObject): ResponseQueue {
        super.fromJson(json)
        val status = DataQueueStatus().fromJson(json.optJSONObject("data") ?: JSONObject())
        status.queueError = errcode != 0
        dataQueueStatus = status
        return this
    }
}
