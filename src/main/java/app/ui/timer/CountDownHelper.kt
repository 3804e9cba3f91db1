/*
 * Runs a countdown on the view's handler and reports each remaining value to a CountDownListener.
 * The helper registers as the view's attach listener when it is constructed. When the view
 * detaches, the helper cancels pending ticks, drops the listener and unregisters, so it stops for
 * good.
 */
package app.ui.timer

import android.os.Handler
import android.os.Message
import android.view.View
import app.log.Logger2

/**
 * 倒数条Helper
 * from second to 0
 */
class CountDownHelper(private val view: View) : View.OnAttachStateChangeListener {

    /**
     * 第一个剩余秒数
     */
    var startCount = 0

    /**
     * 剩余秒数
     */
    private var remainingCount = startCount

    /**
     * 每次loop的时间
     */
    private var intervalMillis = 1000L

    private val tag: String = "CountDownHelper"

    private var listener: CountDownListener? = null

    init {
        view.addOnAttachStateChangeListener(this)
    }

    /**
     * view.handler is null while the view is detached, and then no next tick is scheduled.
     */
    private fun getViewHandler(): Handler? {
        return view.handler
    }

    /**
     * 定时任务
     */
    private val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            // A tick that runs after the view has detached returns without rescheduling, which
            // ends the chain.
            if (!view.isAttachedToWindow) {
                return
            }
            // onTick gets the value from before the decrement. Starting from 3, the listener sees
            // onTick(3), onTick(2), onTick(1) and then onFinish.
            val lastRemaining = remainingCount
            if (lastRemaining > 0) {
                listener?.run {
                    remainingCount--
                    onTick(lastRemaining)
                }
                getViewHandler()?.let { handler ->
                    handler.sendMessageDelayed(Message.obtain(handler, this), intervalMillis)
                }
            } else {
                listener?.onFinish()
            }
        }
    }

    override fun onViewAttachedToWindow(v: View?) {
    }

    override fun onViewDetachedFromWindow(v: View?) {
        Logger2.i(tag, "onViewDetached $v")
        getViewHandler()?.removeCallbacks(tickRunnable)
        listener = null
        view.removeOnAttachStateChangeListener(this)

    }

    interface CountDownListener {
        fun onTick(restMills: Int)
        fun onFinish()
    }

}
