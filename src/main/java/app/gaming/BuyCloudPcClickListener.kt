/*
 * Handles the buy button of the cloud PC expiry dialog by posting a pay tracking event on the
 * shared event bus and then reporting the buy click.
 */
package app.gaming

import android.view.View
import app.EnhanceSdk
import app.event.EventBusHolder
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import gaming.ui.PayTrackEvent

object BuyCloudPcClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBusHolder.eventBus.post(PayTrackEvent("expire_apk_inner&tab=cloudpc", false, true))
        (EnhanceSdk.getReporter() as ReporterImpl).reportUserActionWithParams("exitcloudpc_buydrive_buy", null)
    }
}
