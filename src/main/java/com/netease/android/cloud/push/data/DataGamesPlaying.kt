package com.netease.android.cloud.push.data

/** The game being played on this account (the launcher's conflict check reads it). */
class DataGamesPlaying {
    var gameCode: String? = null
    var gameName: String = ""
}
