/*
 * Reads the toast fields straight from data; without data every field keeps its default. msg
 * becomes "" when it is absent while the three texts become null, so callers must test them
 * differently.
 */
package com.netease.android.cloud.push.data

import org.json.JSONObject

/** Push payload: a guided-pay top toast (type 1 free, 2 member, 3 VIP time). */
class ResponseMicroGuidedPayToast : Response() {
    @JvmField var msg: String = ""
    @JvmField var highLightText: String? = null
    @JvmField var btnText: String? = null
    @JvmField var discountText: String? = null
    @JvmField var guidedType: Int = 0
    @JvmField var payType: Int = -1

    override fun fromJson(json: JSONObject): ResponseMicroGuidedPayToast {
        super.fromJson(json)
        val data = json.optJSONObject("data") ?: return this
        msg = data.optString("msg")
        highLightText = data.optString("high_light_text", null)
        btnText = data.optString("btn_text", null)
        discountText = data.optString("discount_text", null)
        guidedType = data.optInt("guided_type", 0)
        // payType is -1 when absent and guidedType is 0, which keeps an unset value apart from any
        // value that was sent.
        payType = data.optInt("pay_type", -1)
        return this
    }
}
