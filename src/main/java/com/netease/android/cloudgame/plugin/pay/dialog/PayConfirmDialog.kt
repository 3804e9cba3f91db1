/*
 * Shows one product and runs its payment. The pay button takes the MPay API from the CloudMPay
 * singleton, builds the order fields as JSON, and starts a payment whose callback decides whether
 * the dialog closes.
 */
package com.netease.android.cloudgame.plugin.pay.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.mpay.CloudMPayImpl
import app.mpay.api.CloudMPay
import app.ui.dialog.CommonDialog
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.pay.R
import com.netease.android.cloudgame.utils.getFormattedStringRes
import com.netease.android.cloudgame.utils.setOnClickFastLambda
import common.util.DensityUtil
import org.json.JSONObject

/**
 * Confirms one product and pays it through MPay. When MPay answers paid (0) the dialog closes and
 * [onPaid] runs; any other answer leaves it open with a toast. Cancel closes it and runs [onCancel].
 */
class PayConfirmDialog(
    activity: Activity,
    private val rechargeInfo: RechargeInfo,
    private val fromPage: String?,
    private val onPaid: () -> Unit,
    private val onCancel: () -> Unit,
) : CommonDialog(activity, com.netease.android.cloudgame.commonui.R.style.AppTheme_DialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        layoutId = R.layout.pay_confirm_dialog
        // The views below are looked up only after super.onCreate, which runs with this layout id
        // already set.
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.name_tv).text = rechargeInfo.name
        findViewById<TextView>(R.id.price_tv).text = getFormattedStringRes(R.string.pay_symbol_param, rechargeInfo.price)
        // The dialog is dismissed before onCancel runs, so the callback sees it closed.
        findViewById<View>(R.id.cancel_btn).setOnClickFastLambda { dismiss(); onCancel() }
        findViewById<View>(R.id.pay_btn).setOnClickFastLambda { pay() }
    }

    private fun pay() {
        // If there is no CloudMPayImpl, or it has no MPay API yet, the user only gets a toast and
        // the dialog stays open for another try.
        val api = (CloudMPay.get() as? CloudMPayImpl)?.mpayApi
        if (api == null) {
            DensityUtil.showToast(R.string.pay_not_logged_in)
            return
        }
        // A null fromPage is sent as an empty string, so the from key is always present.
        val kvs = JSONObject().put("goods_id", rechargeInfo.id).put("price", rechargeInfo.price).put("from", fromPage ?: "")
        // The order id joins the product id and the current milliseconds, as in m_pay_42_<millis>,
        // so each tap sends a distinct order.
        api.pay(kvs.toString(), "m_pay_${rechargeInfo.id}_${System.currentTimeMillis()}", null, 0) { code, _ ->
            if (code == 0) { dismiss(); onPaid() } else DensityUtil.showToast(R.string.pay_not_finished)
        }
    }
}
