package com.netease.android.cloudgame.plugin.export.data

import java.io.Serializable

/** A game ticket answered by the server (passed to HomeActivity as the "ticket" extra). */
open class TicketResponse : Serializable
