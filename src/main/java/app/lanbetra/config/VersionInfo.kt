/*
 * Gson maps the five JSON keys named in the annotations to these nullable strings, and any key
 * absent from the JSON leaves its field null.
 */
package app.lanbetra.config

import com.google.gson.annotations.SerializedName

class VersionInfo {

    @SerializedName("minVer")
    var minVer: String? = null

    @SerializedName("maxVer")
    var maxVer: String? = null

    @SerializedName("abi64")
    var abi64: String? = null

    @SerializedName("model")
    var model: String? = null

    @SerializedName("brandAndSdkVer")
    var brandAndSdkVer: String? = null
}
