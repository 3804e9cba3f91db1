package app.data

import com.google.gson.annotations.SerializedName

/** One entry of the mini game list (MiniGameController.fetchGameList). */
class MiniInfo(@SerializedName("game_code") val gameCode: String? = null, @SerializedName("game_name") val name: String? = null)
