/*
 * Plain holder with no parsing of its own: the lock detail and play params are nested nullable
 * objects, and the @JvmField fields reach Java as fields rather than accessors.
 */
package com.netease.android.cloud.push.data

/** The game being played on this account (the launcher's conflict check reads it). */
class DataGamesPlaying {
    var gameCode: String? = null
    var gameName: String = ""
    @JvmField var lockDetail: LockDetail? = null
    @JvmField var params: PlayParams? = null

    /** Where the locked cloud machine sits. */
    class LockDetail {
        @JvmField var externalIp: String? = null
    }

    /** How the server streams this game. */
    class PlayParams {
        @JvmField var encoder: String? = null
    }
}
