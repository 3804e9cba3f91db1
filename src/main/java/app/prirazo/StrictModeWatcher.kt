/*
 * Acts as a dynamic-proxy InvocationHandler. A call named log with at least one argument passes it
 * to logViolation. logViolation reads the argument's durationMillis field and getStackTrace method
 * by reflection and logs a warning above 32 ms. Other calls return Unit unless Object declares the
 * method.
 */
package app.prirazo

import android.content.Context
import app.log.Logger2
import com.netease.android.cloudgame.utils.isNonEmptyAndEqual
import java.lang.reflect.Field
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class StrictModeWatcher: IncorrectIntervalMethodsMonitor, InvocationHandler {
    private val TAG = "StrictModeWatcher"

    /**
     * The bound is exclusive: a violation of exactly 32 ms is not logged.
     */
    private val thresholdMillis = 32

    /**
     * Looked up on the first violation's class and reused for every later violation.
     */
    private var durationField: Field? = null

    private var stackTraceMethod: Method? = null

    override fun initialize(context: Context, config: MonitorConfig) {
    }

    private fun logViolation(violation: Any) {
        if (durationField == null) {
            durationField = violation.javaClass.declaredFields.find { isNonEmptyAndEqual("durationMillis", it.name) }
        }
        if (stackTraceMethod == null) {
            stackTraceMethod = violation.javaClass.declaredMethods.find { isNonEmptyAndEqual("getStackTrace", it.name) }
        }
        val duration = durationField!!.get(violation) as Int
        if (duration > thresholdMillis) {
            val stackTrace = stackTraceMethod!!.invoke(violation) as String
            Logger2.warn(TAG, "Detect cost $duration ms, StackTrace:\n$stackTrace")
        }
    }

    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?): Any? {
        try {
            if (isNonEmptyAndEqual(method?.name, "log") && !args.isNullOrEmpty()) {
                logViolation(args[0]!!)
                return Unit
            }
        } catch (e: Exception) {
            Logger2.error(TAG, e)
        }

        // Object methods such as equals or hashCode run on this handler itself, not on the proxy.
        return method?.takeIf { it.declaringClass == Any::class.java }?.invoke(this, *(args ?: arrayOf())) ?: Unit
    }
}
