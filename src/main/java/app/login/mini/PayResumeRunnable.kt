/*
 * Marks the given PayController as real-name verified first, then tells CloudMPay to resume.
 */
package app.login.mini

import app.mpay.CloudMPayImpl
import app.mpay.api.CloudMPay

/**
 * 标记已实名，并通知 CloudMPay 恢复。
 */
class PayResumeRunnable(private val payController: PayController) : Runnable {
    override fun run() {
        payController.realNameVerified = true
        (CloudMPay.get() as CloudMPayImpl).resume()
    }
}
