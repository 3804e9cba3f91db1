/*
 * Gson model that wraps a string list read from the vals key.
 */
package app.gaming.model

import com.google.gson.annotations.SerializedName

class StringListHolder {

    @SerializedName("vals")
    var values: List<String>? = null
}
