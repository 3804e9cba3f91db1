package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A game ticket answered by the server (passed to HomeActivity as the "ticket" extra). */
open class TicketResponse : Serializable {
    /** The signalling gateway to connect with this ticket. */
    @JvmField @SerializedName("gateway_url") var gatewayUrl: String? = null
}
