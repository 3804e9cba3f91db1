/*
 * A success callback for the user-info request that forwards the response unchanged to the
 * recharge dialog; failures are not handled here.
 */
package shared.app.lib.core.plugin.pay.dialog

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog

/** Hands the fetched user info to the recharge dialog. */
class RechargeDataObserver(private val dialog: RechargeDialog) : SimpleHttp.SuccessCallback<UserInfoResponse> {
    override fun onSuccess(userInfo: UserInfoResponse) {
        dialog.onUserInfoLoaded(userInfo)
    }
}
