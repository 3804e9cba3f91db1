/*
 * A Serializable Gson model of a game ticket whose getters choose a display size: a positive
 * locked size first, then the answered width or height, then the ticket's own. The fields are
 * @JvmField, so Java reads them directly alongside the getters.
 */
package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A game ticket answered by the server (passed to HomeActivity as the "ticket" extra). */
open class TicketResponse : Serializable {
    @JvmField @SerializedName("gateway_url") var gatewayUrl: String? = null
    @JvmField @SerializedName("game_code") var gameCode: String? = null
    @JvmField @SerializedName("game_type") var gameType: String? = null
    @JvmField var region: String? = null
    @JvmField @SerializedName("region_name") var regionName: String? = null
    @JvmField var quality: String? = null
    @JvmField var width: Int = 0
    @JvmField var height: Int = 0
    @JvmField var bandwidth: Long = 0L
    @JvmField var lastWidth: Int = 0
    @JvmField var ticketWidth: Int = 0
    @JvmField var ticketHeight: Int = 0
    /**
     * Starts at -1, not 0, when the answer leaves it out.
     */
    @JvmField var preferOperator: Int = -1
    @JvmField @SerializedName("lock_detail") var lockDetail: LockDetail? = null

    fun getQuality(): String? = quality

    /** A locked resolution wins over the one the ticket was asked with. */
    fun getWidth(): Int = lockDetail?.width?.takeIf { it > 0 } ?: if (width > 0) width else ticketWidth

    /**
     * Same order as getWidth, e.g. no lockDetail, height 0 and ticketHeight 720 give 720, while a
     * lock height of 1080 overrides both.
     */
    fun getHeight(): Int = lockDetail?.height?.takeIf { it > 0 } ?: if (height > 0) height else ticketHeight

    /**
     * Also Serializable, since a TicketResponse that is serialized holds it as a field.
     */
    class LockDetail : Serializable {
        @JvmField var width: Int = 0
        @JvmField var height: Int = 0
    }
}
