/*
 * Plain holder of a video to download, valid only with a non-empty url.
 */
package com.netease.android.cloudgame.gaming.download

/** A lite video of the game to save on the device (stored unfinished under mini_store/lite_video_unfinished). */
class LiteVideoInfo {
    @JvmField var url: String? = null
    @JvmField var name: String? = null
    @JvmField var showFirstTip = false
    @JvmField var autoResume = false
    @JvmField var showNotification = true

    /**
     * A null url and an empty url are both invalid; name may be missing.
     */
    fun isValid(): Boolean = !url.isNullOrEmpty()

    /**
     * showFirstTip and showNotification are left out of the text.
     */
    override fun toString(): String = "LiteVideoInfo(url=$url, name=$name, autoResume=$autoResume)"
}
