/*
 * Gson model; fields missing from the JSON keep their defaults, null strings and isDebug false.
 */
package app.login.common.model

import com.google.gson.annotations.SerializedName

/** The server's answer to /api/v2/login: the cloud-game account and its token. */
class LoginResponse {
    @SerializedName("uid")
    var uid: String? = null

    @SerializedName("token")
    var token: String? = null

    @SerializedName("full_encrypt")
    var fullEncrypt: String? = null

    @SerializedName("is_debug")
    var isDebug: Boolean = false
}
