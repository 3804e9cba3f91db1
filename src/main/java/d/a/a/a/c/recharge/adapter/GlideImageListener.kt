package d.a.a.a.c.recharge.adapter

import app.callback.ResultCallback
import app.plugin.recharge.databinding.PayMobileGameRechargeItemBinding

internal class GlideImageListener(private val binding: PayMobileGameRechargeItemBinding?) :
    ResultCallback<Any?> {
    override fun onSuccess(resource: Any, model: Any): Boolean {
        return false
    }

    override fun onFailure(e: Exception?, model: Any): Boolean {
        return false
    }
}
