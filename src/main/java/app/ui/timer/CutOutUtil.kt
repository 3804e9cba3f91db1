/*
 * Sets whether an activity window draws into the display cutout, and reports whether a cutout
 * exists and how deep it is. On API 28 and above it reads DisplayCutout from a view's root window
 * insets and sets layoutInDisplayCutoutMode. Below that it branches on
 * DevicesUtils.getManufacture() and uses reflection, system properties or system resources, with
 * the status bar height as the usual fallback. Two object-level fields hold results for the whole
 * process, and nothing here clears them. Views passed in should be attached, otherwise their
 * insets and display are null.
 */
package app.ui.timer

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.Surface
import android.view.View
import android.view.WindowManager
import app.log.Logger2
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.getDimensionPixelSizeRes
import com.netease.android.cloudgame.utils.isLandscapeResources
import kotlin.math.max

object CutOutUtil {

    /**
     * Null means undecided. Once true or false is stored, isNotchDevice returns it without probing
     * the device again.
     */
    private var hasCutOutCache: Boolean? = null
    /**
     * Zero means not yet measured. Any positive value is reused for every later call, whatever the
     * orientation at that time.
     */
    private var cachedCutOutHeight: Int = 0

    /**
     * 设置刘海模式，disable 为 true 时不使用刘海区域
     */
    @JvmStatic
    fun setLayoutInCutout(activity: Activity, disable: Boolean) {
        // Assigning window.attributes back is what tells the window its params changed; changing
        // the returned object alone does not apply the new mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9.0+ 使用标准API
            if (disable) {
                activity.window.attributes.let { attrs ->
                    attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                    activity.window.attributes = attrs
                }
            } else {
                activity.window.attributes.let { attrs ->
                    attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    activity.window.attributes = attrs
                }
            }
        } else {
            // Below API 28, nothing happens unless isNotchDevice reports a cutout, and what is
            // done then depends on the manufacturer.
            if (isNotchDevice()) {
                //小米需要通过开关控制，华为Ex的有挖空方法
                when (DevicesUtils.getManufacture()) {
                    DevicesUtils.Manufacture.HUAWEI, DevicesUtils.Manufacture.HONOR -> {
                        activity.window.attributes?.let {
                            try {
                                // LayoutParamsEx wraps the window's own params, and the flag call
                                // changes those params. They are reassigned to the window only if
                                // every reflective step succeeds.
                                val layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx")
                                val constructor = layoutParamsExCls.getConstructor(WindowManager.LayoutParams::class.java)
                                val layoutParamsExObj = constructor.newInstance(it)
                                val method = layoutParamsExCls.getMethod(if (disable) "clearHwFlags" else "addHwFlags",
                                        Int::class.java)
                                method.invoke(layoutParamsExObj, 0x00010000)
                            } catch (e: Exception) {
                                Logger2.e("CutOutUtil", e)
                                // This return exits setLayoutInCutout, so a failed lookup leaves
                                // the window untouched.
                                return
                            }
                            activity.window.attributes = it
                        }
                    }
                    DevicesUtils.Manufacture.XIAOMI, DevicesUtils.Manufacture.XIAOMI2 -> {
                        try {
                            // This branch calls a method on the window object itself, so there are
                            // no params to reassign, and a missing method is only logged.
                            val method = activity.window.javaClass.getMethod(
                                    if (disable) "clearExtraFlags" else "addExtraFlags", Int::class.javaPrimitiveType)
                            method.invoke(activity.window, 0x0700)
                        } catch (e: Exception) {
                            Logger2.e("CutOutUtil", "xiaomi addExtraFlags or clearExtraFlags not found.")
                            Logger2.e("CutOutUtil", e)
                        }
                    }
                    DevicesUtils.Manufacture.SAMSUNG -> {
                        // 通过反射设置 layoutInDisplayCutoutMode 字段
                        activity.window.attributes.let { attrs ->
                            if (attrs != null) {
                                attrs.javaClass.let {
                                    try {
                                        // The field is found by name on the params class, and any
                                        // failure returns before the params are reassigned.
                                        val field = it.getField("layoutInDisplayCutoutMode")
                                        field.isAccessible = true
                                        field.setInt(attrs,
                                                if (disable) WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER else WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
                                    } catch (e: Exception) {
                                        Logger2.e("CutOutUtil", e)
                                        return
                                    }
                                }
                                activity.window.attributes = attrs
                            }
                        }
                    }
                    else -> {
                        Logger2.i("CutOutUtil", "cutout before Android P no adaptation: ${DevicesUtils.getManufacture()}")
                    }
                }
            }
        }
    }

    /**
     * 获取刘海屏高度
     */
    fun getActivityCutOutHeight(activity: Activity): Int {
        return getCutOutHeight(activity.window?.decorView)
    }

    /**
     * 获取刘海屏高度
     */
    fun getCutOutHeight(view: View?): Int {
        // A cached positive height is checked before the version check, so the first successful
        // measurement decides every later result.
        if (cachedCutOutHeight > 0) {
            return cachedCutOutHeight
        }
        var cutoutHeight = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //Android 9开始官方支持刘海屏
            val displayCutout = view?.rootWindowInsets?.displayCutout
            val isLandscape = CGApp.resources.isLandscapeResources()
            Logger2.i("CutOutUtil", "getCutOutHeight, displayCutout $displayCutout, isLandscape $isLandscape")
            // Each axis keeps the larger of its two safe insets, so left 0 with right 80 gives 80.
            // Landscape then returns the horizontal value and portrait the vertical one.
            var left = displayCutout?.safeInsetLeft ?: 0
            val right = displayCutout?.safeInsetRight ?: 0
            if (left < right) {
                left = right
            }
            var top = displayCutout?.safeInsetTop ?: 0
            val bottom = displayCutout?.safeInsetBottom ?: 0
            if (top < bottom) {
                top = bottom
            }
            // 刘海遮挡在左/右边/上/下
            cutoutHeight = if (isLandscape) left else top
        } else if (hasCutOut(view)) {
            // This branch is reached only when hasCutOut, and so isNotchDevice, is true, and each
            // manufacturer has its own source for the height.
            when (DevicesUtils.getManufacture()) {
                DevicesUtils.Manufacture.OPPO, DevicesUtils.Manufacture.VIVO -> {
                    cutoutHeight = statusBarHeight(CGApp.application)
                }
                DevicesUtils.Manufacture.XIAOMI, DevicesUtils.Manufacture.XIAOMI2 -> {
                    //小米
                    try {
                        // getIdentifier returns 0 when the system has no such dimen, which sends
                        // this branch to the status bar fallback.
                        val id = CGApp.application.resources.getIdentifier("notch_height", "dimen", "android")
                        if (id > 0) {
                            cutoutHeight = getDimensionPixelSizeRes(id)
                        } else {
                            cutoutHeight = statusBarHeight(CGApp.application)
                        }
                    } catch (ignore: Exception) {
                        cutoutHeight = statusBarHeight(CGApp.application)
                    }
                }
                DevicesUtils.Manufacture.HUAWEI, DevicesUtils.Manufacture.HONOR -> {
                    //华为
                    try {
                        val classLoader = CGApp.application.classLoader
                        val cls = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")//类名
                        val m = cls.getMethod("getNotchSize") // 获取刘海尺寸
                        // The Class object is passed as receiver, which reflection ignores for a
                        // static method. The second array element becomes the height, and any
                        // exception, including an out-of-range index, falls back to the status bar
                        // height.
                        val size = m.invoke(cls) as IntArray
                        cutoutHeight = size[1]
                    } catch (e: Exception) {
                        cutoutHeight = statusBarHeight(CGApp.application)
                    }
                }
                DevicesUtils.Manufacture.SAMSUNG -> {
                    val resources = CGApp.resources
                    // Outside portrait, a copy of the configuration forced to portrait yields the
                    // portrait status bar height. If that dimen is missing, the height stays 0 and
                    // nothing is cached.
                    if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                        // 非竖屏时按竖屏配置读取状态栏高度
                        val application = CGApp.application
                        val configuration = Configuration(resources.configuration)
                        configuration.orientation = Configuration.ORIENTATION_PORTRAIT
                        val portraitResources = application.createConfigurationContext(configuration).resources
                        val id = portraitResources.getIdentifier("status_bar_height", "dimen", "android")
                        if (id > 0) {
                            cutoutHeight = portraitResources.getDimensionPixelSize(id)
                        }
                    } else {
                        cutoutHeight = statusBarHeight(CGApp.application)
                    }
                }
                else -> {
                    cutoutHeight = statusBarHeight(CGApp.application)
                }
            }
        }
        // Only positive heights are cached, so a 0 caused by missing insets or resources is
        // recomputed on the next call.
        if (cutoutHeight > 0) {
            cachedCutOutHeight = cutoutHeight
        }
        return cutoutHeight
    }

    /**
     * 是否有刘海
     */
    fun hasCutOut(view: View?): Boolean {
        // On API 28 and above the answer comes from live insets on every call, not from the cache,
        // and only the axis that matches the orientation counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val displayCutout = view?.rootWindowInsets?.displayCutout
            val isLandscape = CGApp.resources.isLandscapeResources()
            Logger2.i("CutOutUtil", "hasCutOut, displayCutout $displayCutout, isLandscape $isLandscape")
            var left = displayCutout?.safeInsetLeft ?: 0
            val right = displayCutout?.safeInsetRight ?: 0
            if (left < right) {
                left = right
            }
            val top = displayCutout?.safeInsetTop ?: 0
            val bottom = displayCutout?.safeInsetBottom ?: 0
            // 刘海遮挡在左/右边
            if (isLandscape) {
                // In landscape, a cutout only at the top or bottom is ignored; for example, top 80
                // with left and right 0 returns false.
                return left > 0
            }
            // 刘海遮挡在上/下
            return max(top, bottom) > 0
        }
        return isNotchDevice()
    }

    private fun isNotchDevice(): Boolean {
        // A stored true or false returns at once. A null, left behind by an unexpected reflection
        // failure, lets the probe run again.
        hasCutOutCache?.apply {
            return this
        }
        when (DevicesUtils.getManufacture()) {
            DevicesUtils.Manufacture.VIVO -> {
                //VIVO 判断
                // 反射调用出现其他异常时不缓存结果，下次重新判断
                var vivoHasCutoOut: Boolean? = null
                try {
                    val FTFeatureCls = CGApp.application.classLoader.loadClass("android.util.FtFeature") // 检查是否有刘海
                    val FTMethod = FTFeatureCls.getMethod("isFeatureSupport", Int::class.java)
                    vivoHasCutoOut = FTMethod.invoke(FTFeatureCls, 0x00000020) as Boolean
                } catch (e: ClassNotFoundException) {
                    vivoHasCutoOut = false
                } catch (e: NoSuchMethodException) {
                    vivoHasCutoOut = false
                } catch (e: Throwable) {
                }
                hasCutOutCache = vivoHasCutoOut
            }
            DevicesUtils.Manufacture.SAMSUNG -> {
                //三星 根据字段判断
                var mainBuiltInDisplayCutoutSupported = false
                try {
                    val resources = CGApp.resources
                    // getIdentifier gives 0 when the system string resource is absent. The string
                    // then stays null and the result stays false.
                    val mainBuiltInDisplayCutOutId = resources.getIdentifier(
                            "config_mainBuiltInDisplayCutout", "string", "android")
                    var mainBuiltInDisplayCutoutRect: String? = null
                    if (mainBuiltInDisplayCutOutId > 0) {
                        mainBuiltInDisplayCutoutRect = resources.getString(mainBuiltInDisplayCutOutId)
                    }

                    // The device counts as having a cutout exactly when that system string is
                    // non-empty. An exception also leaves false, and here false is cached.
                    mainBuiltInDisplayCutoutSupported =
                            !(mainBuiltInDisplayCutoutRect == null || mainBuiltInDisplayCutoutRect.isEmpty())

                } catch (ignore: Exception) {
                }
                hasCutOutCache = mainBuiltInDisplayCutoutSupported
            }
            // The package manager's feature answer is cached directly, without a try block.
            DevicesUtils.Manufacture.OPPO -> {
                //OPPO
                hasCutOutCache = CGApp.application.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism") // 检查是否有刘海
            }
            DevicesUtils.Manufacture.HUAWEI, DevicesUtils.Manufacture.HONOR -> {
                //华为
                var huaWeiHasNotchInScreen: Boolean? = null
                // As in the branch above, a missing class or method caches false, while any other
                // throwable leaves null so nothing is cached.
                try {
                    val classLoader = CGApp.application.classLoader
                    val cls = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil") // 类名
                    val m = cls.getMethod("hasNotchInScreen") // 获取手机是否有刘海
                    huaWeiHasNotchInScreen = m.invoke(cls) as Boolean
                } catch (e: ClassNotFoundException) {
                    huaWeiHasNotchInScreen = false
                } catch (e: NoSuchMethodException) {
                    huaWeiHasNotchInScreen = false
                } catch (e: Throwable) {
                }
                hasCutOutCache = huaWeiHasNotchInScreen
            }
            DevicesUtils.Manufacture.XIAOMI, DevicesUtils.Manufacture.XIAOMI2 -> {
                //小米
                var ret: Boolean? = null
                try {
                    // 检查是否有刘海
                    val c = CGApp.application.classLoader.loadClass("android.os.SystemProperties")
                    val get = c.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
                    // The property is read as an int that defaults to 0, and only the value 1
                    // counts as a cutout.
                    ret = (get.invoke(c, "ro.miui.notch", 0) as Int) == 1
                } catch (e: ClassNotFoundException) {
                    ret = false
                } catch (e: NoSuchMethodException) {
                    ret = false
                } catch (e: Throwable) {
                }
                hasCutOutCache = ret
            }
            else -> hasCutOutCache = false
        }

        // == true turns an undecided null into false without storing it.
        return hasCutOutCache == true
    }

    fun isLandscapeWithCutOut(view: View): Boolean {
        val isLandscape = CGApp.resources.isLandscapeResources()
        val rotation: Int = view.display?.rotation ?: Surface.ROTATION_0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only a right-side safe inset counts, so a landscape cutout on the left side alone
            // gives false.
            return isLandscape && (view.rootWindowInsets?.displayCutout?.safeInsetRight ?: 0) > 0
        }
        // Before API 28, this needs ROTATION_270 together with isNotchDevice, and a view without a
        // display counts as ROTATION_0, which gives false.
        return rotation == Surface.ROTATION_270 && isNotchDevice()
    }

    fun isActivityRotated(activity: Activity): Boolean {
        val decorView = activity.window.decorView
        return isDisplayOffset(decorView)
    }

    /**
     * 根据旋转方向判断窗口可见区域是否从屏幕边缘开始
     */
    fun isDisplayOffset(view: View): Boolean {
        val display = view.display
        if (display != null) {
            val rotation = display.rotation
            val rect = Rect()
            // The visible frame is compared with the screen edge for the current rotation.
            // ROTATION_0 needs top 0, ROTATION_90 needs left 0, and ROTATION_270 needs right equal
            // to the real width; for example, a 2400px real width with rect.right 2400 gives true.
            view.getWindowVisibleDisplayFrame(rect)
            val point = Point()
            display.getRealSize(point)
            Logger2.i("CutOutUtil", "rotation: $rotation, decor rect: $rect, decor size: $point")
            if (rotation == Surface.ROTATION_0) {
                return rect.top == 0
            }
            if (rotation == Surface.ROTATION_90) {
                return rect.left == 0
            }
            if (rotation == Surface.ROTATION_270) {
                return rect.right == point.x
            }
        }
        // ROTATION_180, or a view with no display, has no check and gives false.
        return false
    }
}

/** Status bar height from the system dimen; the fallback for a cutout height. */
private fun statusBarHeight(context: android.content.Context): Int {
    // A missing dimen gives id 0, and the height is then 0.
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}
