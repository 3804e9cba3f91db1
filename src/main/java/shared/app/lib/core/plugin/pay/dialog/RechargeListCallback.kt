/*
 * On success the product list is stored on the dialog before it refreshes its tabs, so the refresh
 * reads the new list.
 */
package shared.app.lib.core.plugin.pay.dialog

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog

/** Keeps the loaded products on the dialog and builds its tabs once the user info is in too. */
class RechargeListCallback(private val dialog: RechargeDialog) : SimpleHttp.SuccessCallback<List<RechargeInfo>> {
    override fun onSuccess(list: List<RechargeInfo>) {
        dialog.rechargeList = list
        dialog.refreshTabs()
    }
}
