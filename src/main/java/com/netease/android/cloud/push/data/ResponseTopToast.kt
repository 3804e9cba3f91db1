package com.netease.android.cloud.push.data

/** Push payload: a top toast with its shown time and the business whose time ran out. */
class ResponseTopToast {
    var msg: String? = null
    var durationMs: Int = 0
    var isToastInApp: Boolean = false
    var isToastInGame: Boolean = false
    var businessType: Int = 0
    var businessExhaustedType: Int = 0
}
