package shared.app.lib.core.plugin.pay.dialog

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo

/** GET of the recharge products; the answer is the list itself. */
class RechargeListRequest(url: String) : SimpleHttp.GetRequest<List<RechargeInfo>>(url)
