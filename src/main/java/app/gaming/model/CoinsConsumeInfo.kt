/*
 * Gson model of a game's coin cost, holding original and current coin consumption, a free time
 * window, and daily-free and limited-time flags.
 */
package app.gaming.model

import com.google.gson.annotations.SerializedName

class CoinsConsumeInfo {

    @SerializedName("oriCoinsConsume")
    var oriCoinsConsume = 0

    @SerializedName("coinsConsume")
    var coinsConsume = 0

    @SerializedName("freeBeginTime")
    var freeBeginTime = 0L

    @SerializedName("freeEndTime")
    var freeEndTime = 0L

    @SerializedName("isDailyFree")
    var isDailyFree = false

    @SerializedName("isLimitTime")
    var isLimitTime = false

}
