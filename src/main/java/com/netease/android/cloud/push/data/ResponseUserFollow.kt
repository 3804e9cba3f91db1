/*
 * Reads follower count, user id and relation from the "data" object, keeping the field defaults
 * when it is absent.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

class ResponseUserFollow: Response() {
  var totalFans: Int = 0
  var userId: String = ""
  var relation: Int = 4

  override fun fromJson(json: JSONObject): Response {
    val data = json.optJSONObject("data") ?: return this
    totalFans = data.optInt("follower_count")
    userId = data.optString("user_id")
    // A missing relation falls back to 4, the field's initial value.
    relation = data.optInt("user_relation", 4)
    return this
  }
}
