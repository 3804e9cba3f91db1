package com.netease.android.cloud.push.data

/** Push payload: a guided-pay top toast (type 1 free, 2 member, 3 VIP time). */
class ResponseMicroGuidedPayToast {
    @JvmField var msg: String = ""
    @JvmField var highLightText: String? = null
    @JvmField var btnText: String? = null
    @JvmField var discountText: String? = null
    @JvmField var guidedType: Int = 0
    @JvmField var payType: Int = -1
}
