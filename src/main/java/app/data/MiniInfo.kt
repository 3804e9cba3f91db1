package app.data

/** One entry of the mini game list (MiniGameController.fetchGameList). */
class MiniInfo(val gameCode: String? = null, val name: String? = null)
