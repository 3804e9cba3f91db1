/*
 * Image-load listener for recharge items; its success and failure handlers both do nothing and
 * return false.
 */
package d.a.a.a.c.recharge.adapter

import app.callback.ResultCallback
import app.plugin.recharge.databinding.PayMobileGameRechargeItemBinding

internal class GlideImageListener(private val binding: PayMobileGameRechargeItemBinding?) :
    ResultCallback<Any?> {
    override fun onSuccess(result: Any?, datum: Any?): Boolean {
        return false
    }

    override fun onFailure(exception: Exception, datum: Any?): Boolean {
        return false
    }
}
