/*
 * One nullable map field, which stays null until something assigns it, so readers must check it
 * first.
 */
package app.cloud.client.base.gaming.service

import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp

/** Trial time answers kept per game code; registered under "gaming". */
class TicketRequester {
    @JvmField
    var remainCache: MutableMap<String, TrialGameRemainResp>? = null
}
