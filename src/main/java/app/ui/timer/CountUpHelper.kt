/*
 * Counts from startCount up to maxCount by posting a runnable on the view at a fixed interval, and
 * reports each value to a CountUpListener. Counting begins only when start is called. When the
 * view detaches, the helper resets the count, cancels ticks, drops the listener and stops watching
 * the view.
 */
package app.ui.timer

import android.view.View
import app.log.Logger2

/**
 * 正数条Helper
 * from startCount to maxCount
 */
class CountUpHelper(@JvmField val view: View) : View.OnAttachStateChangeListener {

    /**
     * 起始秒数
     */
    @JvmField var startCount = 0

    /**
     * 最大秒数
     */
    var maxCount = 60

    /**
     * 当前秒数
     */
    @JvmField var currentCount = startCount

    /**
     * 每次loop的时间
     */
    private var intervalMillis = 1000L

    private val tag: String = "CountUpHelper"

    @JvmField var listener: CountUpListener? = null

    init {
        view.addOnAttachStateChangeListener(this)
    }

    fun start(interval: Long, maxCount: Int) {
        intervalMillis = interval
        currentCount = startCount
        this.maxCount = maxCount
        // Removing any pending tick first stops a restart from running two chains at once. The
        // first tick is then posted with no delay.
        view.removeCallbacks(tickRunnable)
        view.postDelayed(tickRunnable, 0)
    }

    /**
     * 定时任务
     */
    @JvmField val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            // onTick gets the value from before the increment. With startCount 0 and maxCount 3,
            // it reports 0, 1 and 2, then onFinish once currentCount reaches 3, and nothing is
            // posted after that.
            if (currentCount < maxCount) {
                listener?.run {
                    currentCount++
                    onTick(currentCount - 1)
                }
                view.postDelayed(this, intervalMillis)
                Logger2.log(tag, currentCount)
            } else {
                listener?.onFinish()
                Logger2.log(tag, currentCount)
            }
        }
    }

    override fun onViewAttachedToWindow(v: View?) {
        Logger2.i(tag, "onViewAttached $v")
    }

    override fun onViewDetachedFromWindow(v: View?) {
        Logger2.i(tag, "onViewDetached $v")
        // The count goes back to startCount, and because the listener is cleared, later ticks
        // report nothing.
        currentCount = startCount
        view.removeCallbacks(tickRunnable)
        listener = null
        view.removeOnAttachStateChangeListener(this)
    }

    interface CountUpListener {
        fun onTick(restMills: Int)
        fun onFinish()
    }

}
