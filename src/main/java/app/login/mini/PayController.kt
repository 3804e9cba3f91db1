/*
 * Coordinates a mini pay page with CloudMPay. launchWith stores the hosting activity and its
 * action callback, and onReady drops both. finishWithCallback runs a completion action and then
 * finishes that activity, routed through the callback when one is set. Payment outcomes, both from
 * reportResult and from the asynchronous AliPayTask, go to the CloudMPay bridge as payResult JSON
 * messages. onError forwards error text, and onFinish forwards the APP_CHANNEL setting.
 */
package app.login.mini

import android.app.Activity
import android.os.AsyncTask
import com.alipay.sdk.app.PayTask
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import app.EnhanceSdk
import app.mini.MiniActionCallback
import app.mini.MiniLaunchCallback
import app.mini.MiniPlatformManager
import app.core.ServiceLocator
import app.log.Logger2
import app.mpay.CloudMPayImpl
import app.mpay.api.CloudMPay
import gaming.touch.ActivityUtils
import org.json.JSONObject

/**
 * 支付控制器 — 管理支付流程：实名认证门控、AliPay/微信支付结果回传。
 */
class PayController(
    val enabled: Boolean,
    val gate: RealNameGate?,
) : MiniLaunchCallback {

    /**
     * Stays false until PayResumeRunnable sets it; nothing in this class resets it.
     */
    var realNameVerified: Boolean = false

    // 支付页面回调（由 launchWith 设置）
    var callback: MiniActionCallback? = null

    var activity: Activity? = null

    var aliPayTask: AliPayTask? = null

    /**
     * True only after real-name verification and while an activity is held, that is, between
     * launchWith and onReady.
     */
    fun canStartLogin(): Boolean {
        return realNameVerified && activity != null
    }

    /**
     * The activity is read when finishAction runs, not when it is built, so an onReady in between
     * skips the finish. A callback receives finishAction and decides when to run it.
     */
    fun finishWithCallback(success: Boolean, action: Runnable) {
        val finishAction = Runnable {
            action.run()
            if (activity != null && !activity!!.isFinishing) {
                ActivityUtils.finishActivity(activity!!)
            }
        }
        val callback = callback
        if (callback != null) {
            callback.onAction(success, finishAction)
        } else {
            finishAction.run()
        }
    }

    // 支付结果回传 CloudMPay：code 由各支付渠道的结果映射而来
    fun reportResult(code: Int, description: String?, data: String?) {
        val jsonString = hashMapOf(
            "m" to "payResult",
            "code" to code,
            "desc" to description,
            "raw" to data
        )
        (CloudMPay.get() as CloudMPayImpl).bridge.sendJson(JSONObject(jsonString))
    }

    // 清理 Activity 与回调引用
    override fun onReady() {
        activity = null
        callback = null
    }

    override fun launchWith(activity: Activity, callback: MiniActionCallback) {
        this.activity = activity
        this.callback = callback
    }

    override fun onProgress(data: String) {}

    /**
     * Error data goes out as plain text on the bridge channel, not wrapped in a JSON message.
     */
    override fun onError(data: String) {
        (CloudMPay.get() as CloudMPayImpl).bridge.channel.sendText(data)
    }

    // 将 APP_CHANNEL 配置通过 setPropStr 回传 CloudMPay
    override fun onFinish() {
        val helper = ServiceLocator.get(MiniPlatformManager::class.java)
        val deviceId = helper.getConfig(ConfigKey.APP_CHANNEL)
        // The message names the property in p1 and carries its configured value in p2.
        val map = HashMap<String, Any?>(4)
        map["m"] = "setPropStr"
        map["p1"] = "APP_CHANNEL"
        map["p2"] = deviceId
        (CloudMPay.get() as CloudMPayImpl).bridge.sendJson(JSONObject(map))
    }

    // AliPay 支付异步任务：在后台线程中调用 PayTask.payV2() 处理支付宝 SDK
    class AliPayTask(private val orderInfo: String?) : AsyncTask<Any, Void, Map<String, String>>() {
        /**
         * Expects params as [PayTask, order string]. Fewer or mistyped params yield an empty map,
         * in which onPostExecute finds no resultStatus and so reports code 11.
         */
        override fun doInBackground(vararg params: Any): Map<String, String>? {
            if (params.size < 2 || !(params[0] is PayTask) || !(params[1] is String)) return HashMap()
            val aliPayTask = params[0] as PayTask
            val orderInfo = params[1] as String
            return aliPayTask.payV2(orderInfo, true)
        }

        /**
         * Maps resultStatus to the CloudMPay code: 9000 to 0, 8000 to 10, 6001 to 12, and 4000,
         * any other value or a missing status to 11. Only 9000 is reported to analytics as a
         * success, with the constructor's orderInfo as text and the full result JSON as raw.
         */
        override fun onPostExecute(payResult: Map<String, String>) {
            super.onPostExecute(payResult)
            Logger2.info("PluginLogin", "handlePayAliPay" + payResult?.toString())
            val resultData = JSONObject(payResult).toString()
            val status = payResult["resultStatus"]
            if ("9000" == status) {
                this.reportPayResult(0, "", resultData)
            } else if ("8000" == status) {
                this.reportPayResult(10, "", resultData)
            } else if ("6001" == status) {
                this.reportPayResult(12, "", resultData)
            } else if ("4000" == status) {
                this.reportPayResult(11, "", resultData)
            } else {
                this.reportPayResult(11, "", resultData)
            }
            (EnhanceSdk.reporter as ReporterImpl).reportPairVarargs(
                if ("9000" == status) "alipay_success_native" else "alipay_fail_native",
                "text", this.orderInfo,
                "raw", resultData
            )
        }

        /**
         * AliPay 支付结果回传 CloudMPay
         */
        private fun reportPayResult(code: Int, description: String?, data: String?) {
            val jsonString = hashMapOf(
                "m" to "payResult",
                "code" to code,
                "desc" to description,
                "raw" to data
            )
            (CloudMPay.get() as CloudMPayImpl).bridge.sendJson(JSONObject(jsonString))
        }

    }
}
