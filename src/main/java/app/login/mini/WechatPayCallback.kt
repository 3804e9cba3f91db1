/*
 * When a WeChat payment finishes, reports code 10 to CloudMPay through the PayController and logs
 * an analytics event carrying the order data.
 */
package app.login.mini

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.GamePayActivity
import app.EnhanceSdk

/**
 * 微信支付完成回调 — 回传 code 10 并上报。
 */
class WechatPayCallback(private val payController: PayController, private val orderData: String?) :
    GamePayActivity.PayDoneListener {
    override fun onPayDone() {
        // Same code that AliPayTask sends for Alipay status 8000.
        payController.reportResult(10, "", "")
        // 微信支付上报
        (EnhanceSdk.reporter as ReporterImpl).reportPairVarargs("wechatwechatpay_done_native", "text", "", "raw", orderData)
    }
}
