/*
 * Gathers helpers for a UI layer: fragment back-stack pops and dialog shows, resource lookups
 * through the application context, debounced click listeners, JSON-to-collection conversion,
 * visibility, touch-area and corner-radius changes, and lenient number parsing. The pop and show
 * helpers use reflection to get past the state-saved checks. When reflection throws, they return
 * false or fall back to the public framework call, and failures are logged. Both debounced
 * listener variants share one view tag key. The short functions near the end only forward to
 * helpers defined earlier.
 */
package com.netease.android.cloudgame.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.tools.R

import gaming.touch.ActivityUtils
import app.log.Logger2


import org.json.JSONArray
import org.json.JSONObject

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Method
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Looked up once, on first access, and null if the lookup throws. In that case popBackStackSafely
 * skips the reset, and a pop after state is saved throws and returns false.
 */
private val noteStateNotSavedMethod: Method? by lazy {
    try {
        @Suppress("UNCHECKED_CAST", "DiscouragedPrivateApi")
        val method = FragmentManager::class.java.getDeclaredMethod("noteStateNotSaved")
        // The method is not public, so access checks are turned off before it is invoked.
        method.isAccessible = true
        Logger2.log("ExtFunctions", "get noteStateNotSaved method success")
        method
    } catch (e: Exception) {
        Logger2.logError("ExtFunctions", e)
        null
    }
}

/**
 * Returns true once popBackStackImmediate finishes without throwing, ignoring its own boolean
 * result. Returns false after logging any exception, including one from the reflective call.
 */
fun FragmentManager.popBackStackSafely(name: String?, flags: Int): Boolean {
    return try {
        if (isStateSaved) {
            // Clears the saved-state flag so the immediate pop below does not throw for state
            // loss. If the method was not found, the safe call does nothing.
            noteStateNotSavedMethod?.invoke(this)
            // isStateSaved is read again after the reset, so the log shows whether the reset took
            // effect.
            Logger2.log("ExtFunctions", "call not saved, isStateSaved=$isStateSaved")
        }
        // 用 noteStateNotSaved() 屏蔽 isStateSaved 状态检查
        popBackStackImmediate(name, flags)
        true
    } catch (e: Exception) {
        Logger2.logError("ExtFunctions", e)
        false
    }
}

/**
 * Falls back to popBackStack() only when the reflective path returned false. An
 * IllegalStateException from the fallback is logged and swallowed.
 */
fun FragmentManager.popBackStackAllowingLossState() {
    // A null name with flags 0 pops only the top entry.
    if (!popBackStackSafely(null, 0)) {
        try {
            popBackStack()
        } catch (e: IllegalStateException) {
            Logger2.logError("ExtFunctions", e)
        }
    }
}

/**
 * This is the queued, asynchronous pop. Only IllegalStateException is caught, and other exceptions
 * still reach the caller.
 */
fun FragmentManager.popBackStackNoException(name: String?, flags: Int) {
    try {
        popBackStack(name, flags)
    } catch (e: IllegalStateException) {
        Logger2.logError("ExtFunctions", e)
    }
}

/**
 * Tries the reflective immediate pop first. Only when it returns false is the same pop queued
 * asynchronously, with state errors logged.
 */
fun FragmentManager.popBackStackOrFallback(name: String?, flags: Int) {
    if (!popBackStackSafely(name, flags)) {
        popBackStackNoException(name, flags)
    }
}

/**
 * Does nothing for a null or detached view, and leaves the view in place when its parent is not a
 * ViewGroup.
 */
fun View?.removeFromParent() {
    val parent = this?.parent ?: return
    if (parent is ViewGroup) {
        parent.removeView(this)
    }
}

/**
 * The resource helpers read the application context's resources, so values follow the
 * application's configuration rather than any one activity's theme or configuration.
 */
fun getColorRes(resId: Int): Int {
    return CGApp.getApplicationContext().resources.getColor(resId)
}

fun getDrawableRes(resId: Int): Drawable {
    return CGApp.getApplicationContext().resources.getDrawable(resId)
}

fun getDimensionPixelSizeRes(resId: Int): Int {
    return CGApp.getApplicationContext().resources.getDimensionPixelSize(resId)
}

fun getStringRes(resId: Int): String {
    return CGApp.getApplicationContext().resources.getString(resId)
}

fun getFormattedStringRes(resId: Int, vararg formatArgs: Any?): String {
    return CGApp.getApplicationContext().resources.getString(resId, *formatArgs)
}

/**
 * Only IOException is swallowed, so other exceptions still propagate.
 */
fun InputStream.safeClose() {
    try {
        this.close()
    } catch (ignored: IOException) {
    }
}

fun OutputStream.safeClose() {
    try {
        this.close()
    } catch (ignored: IOException) {
    }
}

/**
 * 通过反射设置DialogFragment中的字段
 * @param fieldName 字段名
 * @param value 字段值
 */
fun <T> DialogFragment.setFragmentField(fieldName: String, value: T) {
    // The field is looked up on DialogFragment itself, not on a subclass. An unknown name or a
    // value of the wrong type throws, and the exception is left to the caller.
    val field = DialogFragment::class.java.getDeclaredField(fieldName)
    field.isAccessible = true
    field.set(this, value)
}

/**
 * Adds the dialog to the caller's transaction and commits while allowing state loss, setting by
 * reflection the flags that show() sets. If any step throws, it falls back to show() and returns
 * its id, or -1 when that also throws IllegalStateException.
 */
fun DialogFragment.showAndGetBackStackId(transaction: FragmentTransaction, fragmentTag: String?): Int {
    var backStackId = -1
    try {
        // 设置 DialogFragment 状态
        setFragmentField("mDismissed", false)
        setFragmentField("mShownByMe", true)
        transaction.add(this, fragmentTag)
        // 设置对话框状态
        setFragmentField("mViewDestroyed", false)
        // commitAllowingStateLoss returns the back-stack entry id when the transaction was added
        // to the back stack, and a negative value otherwise.
        setFragmentField("mBackStackId", transaction.commitAllowingStateLoss())
    } catch (e: Exception) {
        // 如果发生异常，降级到原始的 show 方法
        try {
            backStackId = show(transaction, fragmentTag)
        } catch (e: IllegalStateException) {
            Logger2.logError("ExtFunctions", e)
        }
        // Returning here means the stored field is only read after the reflective path has
        // succeeded.
        return backStackId
    }
    // 因为 mBackStackId 没有 GET、SET 方法 采用反射获取
    val storedBackStackId: Int? = try {
        val field = DialogFragment::class.java.getDeclaredField("mBackStackId")
        field.isAccessible = true
        field.getInt(this)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
    // storedBackStackId is null only when the field read throws, and -1 is returned in that case.
    return storedBackStackId ?: backStackId
}

/**
 * 安全地显示 DialogFragment 的扩展函数
 * 
 * @param manager FragmentManager 实例
 * @param tag 可选的标签，用于标识 DialogFragment
 */
fun DialogFragment.showFragmentSafely(manager: FragmentManager, tag: String?) {
    // Sets the same reflective flags as show(), but the commit tolerates state loss. Any exception
    // falls back to show(), and a state error from show() is only logged.
    try {
        setFragmentField("mDismissed", false)
        setFragmentField("mShownByMe", true)
        val fragmentTransaction: FragmentTransaction = manager.beginTransaction()
        fragmentTransaction.add(this, tag)
        fragmentTransaction.commitAllowingStateLoss()
    } catch (e: Exception) {
        try {
            this.show(manager, tag)
        } catch (e: IllegalStateException) {
            Logger2.logError("ExtFunctions", e)
        }
    }
}

/**
 * Encodes the string as UTF-8, then truncates it or zero-pads it to exactly length bytes. For
 * example, "abc" with length 5 gives 61 62 63 00 00.
 */
fun String.toFixedByteArray(length: Int): ByteArray {
    val bytes = this.toByteArray(Charsets.UTF_8)
    return if (bytes.size == length) bytes else bytes.copyOf(length)
}

fun ByteArray.toHexString(): String {
    // Each byte becomes two lowercase hex digits. %x formats a negative Byte as its unsigned
    // value, so -1 gives ff, and an empty array gives "".
    return joinToString("") { "%02x".format(it) }
}

// 500ms 内的重复点击被忽略
fun View.setOnClickFastListener(listener: View.OnClickListener) {
    // The last accepted click time is stored as a Long tag on the view, and the time is written
    // only when a click runs. For example, clicks at 1000 ms and 1300 ms run once, and a click at
    // 1500 ms runs again because 1500 - 1000 = 500.
    setOnClickListener { view ->
        val timeKey = R.id.last_click_view_time_id
        val lastTime = getTag(timeKey)
        // elapsedRealtime is not moved by wall-clock changes, so the interval is measured on a
        // steady clock.
        val curTime = SystemClock.elapsedRealtime()
        if (lastTime == null || (curTime - lastTime as Long) >= 500) {
            setTag(timeKey, curTime)
            listener.onClick(view)
        }
    }
}

/**
 * The argument is a Kotlin function type, so this resolves to the inline lambda overload below,
 * not the OnClickListener one.
 */
inline fun View.setOnClickFastLambda(crossinline listener: (View) -> Unit) = setOnClickFastListener(listener)

inline fun View.setOnClickFastListener(crossinline listener: (View) -> Unit) {
    // Uses the same 500 ms rule and the same tag key as the listener overload, so the two variants
    // share one window on a view.
    setOnClickListener {
        val timeKey = R.id.last_click_view_time_id
        val lastTime = getTag(timeKey)
        val curTime = SystemClock.elapsedRealtime()
        if (lastTime == null || (curTime - lastTime as Long) >= 500) {
            setTag(timeKey, curTime)
            listener(it)
        }
    }
}

/**
 * Each value passes through toList, so nested arrays and objects become Lists and Maps
 * recursively. Keys keep the order that keys() yields them in.
 */
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { toList(get(it)) }

fun Long.toTimeStr(format: String): String {
    val simpleDateFormat =
        try {
            // Formats in the default locale and time zone. An invalid pattern throws, and the raw
            // millisecond count is then returned as text.
            SimpleDateFormat(
                format,
                Locale.getDefault()
            ).format(Date(this)).toString()
        } catch (ex: Exception) {
            Logger2.logError("Long.toTimeStr", ex)
            null
        }
    return simpleDateFormat ?: this.toString()
}

/**
 * Arrays are rebuilt element by element, and objects go through toMap. Any other value, such as a
 * String or Number, is returned as is.
 */
fun toList(value: Any): Any? = when (value) {
    is JSONArray -> {
        List(value.length()) { i -> toList(value.get(i)) }
    }

    is JSONObject -> value.toMap()
    // JSONObject.NULL equals only null or itself, so this branch matches only the sentinel and
    // maps it to null.
    JSONObject.NULL -> null
    else -> value
}

fun setTextOrGone(tv: TextView, msg: CharSequence?) {
    // Null and empty text both hide the view. Text made only of whitespace is still shown.
    if (msg == null || msg.isEmpty()) {
        tv.visibility = View.GONE
    } else {
        tv.visibility = View.VISIBLE
        tv.text = msg
    }
}

fun View.visible() {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}

fun View.gone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}

fun View.visibleState(visible: Boolean) {
    // Records the requested state under tag_visible_state before applying it. INVISIBLE is never
    // set here.
    setTag(R.id.tag_visible_state, visible)
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Scales by the application's display density and truncates toward zero. For example, 3 dp at
 * density 2.75 gives 8.25, so 8 px.
 */
fun Int.dpToPx(): Int {
    val displayMetrics = CGApp.getApplicationContext().resources.displayMetrics
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        displayMetrics
    ).toInt()
}


/**
 * 判断两个字符串是否相等（null 安全）
 *
 * @param s1 第一个要比较的字符串（可空）
 * @param s2 第二个要比较的字符串（可空）
 * @return 如果两个字符串非空且相等，则返回 true；否则返回 false
 */
fun isNonEmptyAndEqual(s1: String?, s2: String?): Boolean {
    // A null or empty s1 always gives false, even when s2 is the same value.
    return !TextUtils.isEmpty(s1) && s1 == s2
}

/**
 * null 安全的字符串相等比较
 * 空值（null）等价于空字符串（""）
 *
 * @param s1 第一个要比较的字符串（可空）
 * @param s2 第二个要比较的字符串（可空）
 * @return 如果两个字符串相等（考虑 null 等价于空），返回 true，否则返回 false
 */
fun isNullSafeEqual(s1: String?, s2: String?): Boolean {
    // 将 null 转换为空字符串后进行比较
    return (s1 ?: "") == (s2 ?: "")
}

@Suppress("SameParameterValue")
fun View.expandTouchArea(vararg dp: Int) {
    if (dp.size < 0) {
        return
    }
    // Posted so the hit rectangle, which is in the parent's coordinates, is read after layout. One
    // value grows all sides, two grow horizontal then vertical, and four grow left, top, right and
    // bottom. Any other count leaves the delegate unchanged.
    post {
        val outRect = Rect()
        getHitRect(outRect)
        Logger2.log("ExtFunctions", "expandTouchArea: $outRect")
        // 扩大点击区域
        when (dp.size) {
            1 -> {
                // Negative insets grow the rectangle. For example, 10 on the rectangle 0,0-100,50
                // gives -10,-10-110,60.
                outRect.inset(-dp[0], -dp[0])
            }

            2 -> {
                outRect.inset(-dp[0], -dp[1])
            }

            4 -> {
                outRect.apply {
                    left -= dp[0]
                    top -= dp[1]
                    right += dp[2]
                    bottom += dp[3]
                }
            }

            else -> {
                return@post
            }
        }
        (parent as? ViewGroup)?.touchDelegate = TouchDelegate(outRect, this)
    }
}

fun Double.formatDecimal(): String {
    return try {
        // Keeps at most two decimals, rounding HALF_EVEN, and drops trailing zeros. For example,
        // 3.10 gives 3.1 and 2.0 gives 2. The separator follows the default locale.
        DecimalFormat("#.##").format(this)
    } catch (e: Exception) {
        Logger2.logError("ExtFunctions", e)
        this.toString()
    }
}

fun Context.getActivity(): Activity? {
    return ActivityUtils.findActivity(this)
}

fun View.getActivity(): Activity? {
    return ActivityUtils.findActivity(context)
}

fun listAllThreads(): Array<Thread?> {
    // Only the current thread's group is listed, without subgroups. activeCount is an estimate, so
    // trailing slots may stay null and threads started meanwhile can be missed.
    val currentThread = Thread.currentThread()
    val threadGroup = currentThread.threadGroup
    val all = threadGroup?.run {
        arrayOfNulls<Thread?>(activeCount()).also {
            enumerate(it, false)
        }
    } ?: emptyArray()
    return all
}

fun isActivityAlive(activity: Activity?): Boolean {
    return activity != null && !activity.isFinishing && !activity.isDestroyed
}

/**
 * An undefined orientation makes both the landscape and portrait checks false.
 */
fun Activity.isLandscapeActivity() =
    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Resources.isLandscapeResources() =
    configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Activity.isPortraitActivity() =
    resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

/**
 * 支持 GradientDrawable 和 StateListDrawable 的圆角设置
 */
fun View.setCornerRadius(radius: Float) {
    // The returned drawable, possibly mutated, is assigned back to background. A view with no
    // background is left as is.
    if (background != null) {
        background = setCornerRadii(background, radius, radius, radius, radius)
    }
}

/**
 * 设置 Drawable 四个角的圆角
 * @return 如果 drawable 为 null，返回 null
 */
fun setCornerRadii(
    drawable: Drawable?,
    leftTop: Float,
    rightTop: Float,
    rightBottom: Float,
    leftBottom: Float
): Drawable? {
    // GradientDrawable and StateListDrawable are mutated first, so other users of the same
    // resource keep their radii. Other types come back unchanged.
    if (drawable == null) return null
    return when (drawable) {
        is GradientDrawable -> {
            (drawable.mutate() as? GradientDrawable)?.apply {
                // Each corner takes an x and a y radius, in the order top-left, top-right,
                // bottom-right, bottom-left.
                cornerRadii = floatArrayOf(
                    leftTop,
                    leftTop,
                    rightTop,
                    rightTop,
                    rightBottom,
                    rightBottom,
                    leftBottom,
                    leftBottom
                )
            } ?: drawable
        }

        is StateListDrawable -> {
            // StateListDrawable 需要遍历其子 Drawable 设置圆角
            (drawable.mutate() as? StateListDrawable)?.apply {
                // Children are changed in place through the container state, and nested
                // StateListDrawables recurse the same way. The recursive results are ignored, so
                // only in-place changes take effect. Null child slots are skipped.
                val constantState = constantState as? DrawableContainer.DrawableContainerState
                constantState?.children?.forEach { child ->
                    child?.let { setCornerRadii(it, leftTop, rightTop, rightBottom, leftBottom) }
                }
            } ?: drawable
        }

        else -> {
            // 不支持的 Drawable 类型
            drawable
        }
    }
}

fun String?.nullToEmpty(): String = this ?: ""

/**
 * Null and empty both give default, which may itself be null. Text made only of whitespace is
 * kept.
 */
fun String?.orDefaultIfEmpty(default: String?): String? = if (this.isNullOrEmpty()) default else this

// 解析 name 时，如果 name 的值是 null，返回 default
fun JSONObject.optStringFallback(name: String, default: String? = ""): String? =
    if (isNull(name)) {
        // isNull is true both for a missing key and for JSONObject.NULL, so both return default.
        default
    } else {
        // optString turns non-string values into text; for example, 5 gives "5".
        optString(name, default)
    }

fun Boolean?.booleanOrFalse(): Boolean = this == true

fun Int?.intOrZero(): Int = this ?: 0

/**
 * Numbers are truncated by toInt, so 3.9 gives 3. Other values are parsed from toString, and text
 * such as "3.5" or " 7" logs and returns default.
 */
fun Any?.toIntOrDefault(default: Int = 0): Int {
    if (this == null) {
        return default
    }
    return if (this is Number) {
        this.toInt()
    } else {
        try {
            this.toString().toInt()
        } catch (e: Exception) {
            Logger2.logError("ExtFunctions", e)
            default
        }
    }
}

/**
 * Follows the same rules as toIntOrDefault, but produces a Long with a fixed fallback of 0.
 */
fun Any?.toLongOrZero(): Long {
    if (this == null) return 0L
    return if (this is Number) {
        this.toLong()
    } else {
        try {
            this.toString().toLong()
        } catch (e: Exception) {
            Logger2.logError("parseLong", e)
            0L
        }
    }
}

fun CharSequence?.asToast() = common.util.DensityUtil.showToast(this)

/** Colours every occurrence of each word in text with the highlight colour. */
fun highlightText(text: CharSequence?, vararg words: String?, color: Int = 0xFFFF6A00.toInt()): SpannableStringBuilder {
    // Matching is case-sensitive, and each search resumes after the previous match, so one word's
    // matches never overlap; for example, "aa" in "aaaa" marks 0-2 and 2-4. Different words may
    // overlap, and then both spans apply.
    val builder = SpannableStringBuilder(text ?: "")
    for (word in words) {
        if (word.isNullOrEmpty()) continue
        var start = builder.indexOf(word)
        while (start >= 0) {
            builder.setSpan(ForegroundColorSpan(color), start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = builder.indexOf(word, start + word.length)
        }
    }
    return builder
}

/** Draws the activity under a transparent status bar. */
fun setTranslucentStatusBar(activity: Activity) {
    // The status bar color takes effect only with this flag set. The assignment below replaces any
    // systemUiVisibility flags already on the decor view.
    activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    activity.window.statusBarColor = android.graphics.Color.TRANSPARENT
    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
}

// Other names callers use for the helpers above.
@JvmName("getStringResExt") fun Int.getStringRes(): String = getStringRes(this)
/**
 * JvmName gives these receiver forms Java names distinct from the top-level functions, since both
 * would otherwise compile to the same static signature taking an int.
 */
@JvmName("getDrawableResExt") fun Int.getDrawableRes(): Drawable = getDrawableRes(this)
fun Int.getString(): String = getStringRes(this)
fun Int.getFormattedString(vararg formatArgs: Any?): String = getFormattedStringRes(this, *formatArgs)
fun Int.showToast() = getStringRes(this).asToast()
/** Colours length characters from start. */
fun CharSequence.changeSpanTextColor(start: Int, length: Int, color: Int): SpannableStringBuilder =
    SpannableStringBuilder(this).apply { setSpan(ForegroundColorSpan(color), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
fun Int.getDrawable(): Drawable = getDrawableRes(this)
fun Int.getColor(): Int = getColorRes(this)
fun getResString(resId: Int): String = getStringRes(resId)
fun formatResString(resId: Int, vararg formatArgs: Any?): String = getFormattedStringRes(resId, *formatArgs)
fun getResColor(resId: Int): Int = getColorRes(resId)
fun View.setVisibleState(visible: Boolean) = visibleState(visible)
fun View.visibleIf(show: Boolean) = if (show) visible() else gone()
inline fun View.onClickFast(crossinline listener: (View) -> Unit) = setOnClickFastListener(listener)
fun View.getActivityFromView(): Activity? = getActivity()
fun Context.getActivityFromContext(): Activity? = getActivity()
/**
 * JvmName keeps this getter from clashing with View.getActivity above, which compiles to the same
 * static signature.
 */
@get:JvmName("activityOfView") val View.activity: Activity? get() = getActivity()
/**
 * For String arguments this overload is chosen over the CharSequence one below, so two empty
 * values never match here.
 */
fun isSameText(s1: String?, s2: String?): Boolean = isNonEmptyAndEqual(s1, s2)
fun orDefault(value: String?, default: String?): String? = value.orDefaultIfEmpty(default)
fun JSONObject.optStringWithDefault(name: String, default: String? = ""): String? = optStringFallback(name, default)
/**
 * This alias sets the 500 ms debounced listener, not a plain click listener.
 */
fun View.setClickListener(listener: View.OnClickListener) = setOnClickFastListener(listener)

/**
 * JvmName avoids a clash with Int.dpToPx, which also compiles to a static method taking an int.
 */
@JvmName("dpToPxOf")
fun dpToPx(dp: Int): Int = dp.dpToPx()

/**
 * NO_WRAP keeps the output on one line, with no line breaks or trailing newline.
 */
fun encodeBytes(bytes: ByteArray): String = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)

/**
 * This overload uses TextUtils.equals, so two nulls, or two empty values, compare as equal.
 */
fun isSameText(a: CharSequence?, b: CharSequence?): Boolean = android.text.TextUtils.equals(a, b)

