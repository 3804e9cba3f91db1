/*
 * Collects device, screen, codec and build facts from Build, the display metrics, Settings.Secure
 * and MediaCodecList into strings and maps. Most getters read the system again on each call. The
 * only mutable state is disableH265 and udidProvider, which setup code fills in;
 * getDeviceIdentifier prefers the provider once it is set. The codec probes catch every exception
 * and answer false or an empty string instead.
 */
package com.netease.android.cloudgame.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.provider.Settings
import com.netease.android.cloudgame.application.CGApp

/** Facts about this device and app build, as sent to the game server and reports. */
object DevicesUtils {

    enum class Manufacture { HUAWEI, HONOR, XIAOMI, XIAOMI2, SAMSUNG, OPPO, VIVO, OTHER }

    /**
     * Build.MANUFACTURER is lower-cased, then matched against the list. Redmi gets XIAOMI2, kept
     * apart from xiaomi, and any name not listed, an empty one included, gives OTHER.
     */
    @JvmStatic
    fun getManufacture(): Manufacture = when (Build.MANUFACTURER.lowercase()) {
        "huawei" -> Manufacture.HUAWEI
        "honor" -> Manufacture.HONOR
        "xiaomi" -> Manufacture.XIAOMI
        "redmi" -> Manufacture.XIAOMI2
        "samsung" -> Manufacture.SAMSUNG
        "oppo" -> Manufacture.OPPO
        "vivo" -> Manufacture.VIVO
        else -> Manufacture.OTHER
    }

    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL

    /** A large or bigger screen counts as a pad. */
    @JvmStatic
    @JvmOverloads
    fun isPad(context: Context = CGApp.getContext()): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE

    @JvmStatic
    fun getDpi(context: Context): Int = context.resources.displayMetrics.densityDpi

    /** Screen size in px as "widthxheight". */
    @JvmStatic
    fun getResolution(context: Context): String =
        context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }

    @JvmStatic
    fun getSupportedAbis(): String = Build.SUPPORTED_ABIS.joinToString(",")

    /**
     * ANDROID_ID can be null, in which case an empty string is returned. The value is read on
     * every call and not cached.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    @JvmOverloads
    fun getDeviceId(context: Context = CGApp.getContext()): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** SoC name: the SoC model where the system reports one, else the hardware name. */
    @JvmStatic
    fun getCpuName(context: Context?): String =
        if (Build.VERSION.SDK_INT >= 31 && Build.SOC_MODEL != Build.UNKNOWN) Build.SOC_MODEL else Build.HARDWARE

    /**
     * Returns the same value as getCpuName.
     */
    @JvmStatic
    fun getCpuModel(context: Context?): String = getCpuName(context)

    /** The GPU family as the board reports it; no GL context is at hand when the RTC config is applied. */
    @JvmStatic
    fun getGpuModel(context: Context?): String = Build.HARDWARE

    /** Set from the per-device RTC config: this device must not decode H.265. */
    @JvmField
    var disableH265 = false

    /**
     * This only stores the flag. getApkDecoder still reports hevc whenever a decoder for it
     * exists.
     */
    @JvmStatic
    fun setDisableH265(disable: Boolean) {
        disableH265 = disable
    }

    /**
     * isPad masks screenLayout to its size bits. The sizes rise SMALL 1, NORMAL 2, LARGE 3, XLARGE
     * 4, so only 3 and 4 give pad.
     */
    @JvmStatic
    fun getDeviceType(): String = if (isPad()) "pad" else "phone"

    /** The VA engine ships ARM code only: an x86 device (emulator) cannot run it. */
    @JvmStatic
    fun isVaCompatible(): Boolean = Build.SUPPORTED_ABIS.any { it.startsWith("arm") }

    /** "<prefix> <versionName>", e.g. "native 1.2.0". */
    @JvmStatic
    fun getAppVersion(prefix: String): String = "$prefix ${CGApp.getAppInfo().versionName}"

    @JvmStatic
    fun w(prefix: String): String = getAppVersion(prefix)

    /** The WebView user agent with the app's mark, e.g. "... NCG/1.2.0", so pages know the app. */
    @JvmStatic
    fun appendUserAgent(userAgent: String?): String = "${userAgent ?: ""} NCG/${CGApp.getAppInfo().versionName}"

    /**
     * Each call builds a new map. getPadInfo and getPhoneInfo add device_type with +, which
     * creates another map and leaves this one unchanged.
     */
    @JvmStatic
    fun getDeviceInfoMap(): Map<String, String> = mapOf(
        "brand" to Build.BRAND,
        "manufacturer" to Build.MANUFACTURER,
        "model" to Build.MODEL,
        "os_version" to Build.VERSION.RELEASE,
        "sdk_int" to Build.VERSION.SDK_INT.toString(),
        "cpu" to getCpuName(null),
        "abis" to getSupportedAbis()
    )

    @JvmStatic
    fun p(): Map<String, String> = getDeviceInfoMap()

    /** The device facts of a pad, marked as one ("device_type": "pad"). */
    @JvmStatic
    fun getPadInfo(): Map<String, String> = getDeviceInfoMap() + ("device_type" to "pad")

    /**
     * The type here is fixed by which method is called, not measured; getDeviceType measures it.
     */
    @JvmStatic
    fun getPhoneInfo(): Map<String, String> = getDeviceInfoMap() + ("device_type" to "phone")

    /** Bytes of Java heap the app uses now. */
    @JvmStatic
    fun getAppMemory(): Long = Runtime.getRuntime().let { it.totalMemory() - it.freeMemory() }

    /** Whether an H.264 decoder here plays width x height at fps. */
    @JvmStatic
    fun isSupportedSize(width: Int, height: Int, fps: Int): Boolean = try {
        // The check passes if any non-encoder codec lists AVC (matched ignoring case) and its
        // video capabilities accept the size at that rate. A codec without video capabilities
        // fails, and any exception while probing makes the result false.
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
            !info.isEncoder && info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_AVC, true) } &&
                info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).videoCapabilities
                    ?.areSizeAndRateSupported(width, height, fps.toDouble()) == true
        }
    } catch (e: Exception) {
        false
    }

    /** The hardware video decoders here, "hevc" and/or "h264" joined by ",", as sent in the auth. */
    @JvmStatic
    fun getApkDecoder(): String = try {
        // Gathers every MIME type that any decoder declares, then reports hevc before h264. With
        // video/hevc and video/avc the result is hevc,h264; with only video/avc it is h264; with
        // neither, or on an exception, it is an empty string.
        val types = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.filter { !it.isEncoder }
            .flatMap { it.supportedTypes.toList() }
        listOfNotNull("hevc".takeIf { MediaFormat.MIMETYPE_VIDEO_HEVC in types },
            "h264".takeIf { MediaFormat.MIMETYPE_VIDEO_AVC in types }).joinToString(",")
    } catch (e: Exception) {
        ""
    }

    /** Supplies the login SDK's device UDID once the SDK is set up (LoginPlugin.initSdk). */
    interface UdidProvider {
        fun provide(): String
    }

    /**
     * Stays null until setup assigns it. An empty string from provide also falls back to the
     * Android id.
     */
    @JvmStatic
    var udidProvider: UdidProvider? = null

    /** The UDID from the provider, or the Android id before one is set. */
    @JvmStatic
    fun getDeviceIdentifier(): String = udidProvider?.provide()?.takeIf { it.isNotEmpty() } ?: getDeviceId()

    /** The distribution channel the login SDK reports. */
    @JvmStatic
    fun getUniSDKAppChannel(context: Context): String = app.util.AppVersion.getChannel(context) ?: ""

    /** Device facts sent with the login. */
    @JvmStatic
    fun getDeviceInfo(): Map<String, String> = getDeviceInfoMap()

    /** Whether the screen and the decoders can show a 1080p stream. */
    @JvmStatic
    fun isSupport1080(context: Context): Boolean = isSupportedSize(1920, 1080, 30) &&
        maxOf(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels) >= 1280

    /** The video codecs this device decodes, as sent with tickets and queue requests. */
    @JvmStatic
    fun getEncoders(context: Context): String = getApkDecoder()

    /**
     * Serializes getDeviceInfoMap as one JSON object string, with the same keys as the map.
     */
    @JvmStatic
    fun getDeviceInfo(context: Context): String = org.json.JSONObject(getDeviceInfoMap()).toString()

    /** The size of a view in pixels; the screen's when it is not laid out yet. */
    @JvmStatic
    fun getResolution(view: android.view.View): android.graphics.Point =
        if (view.width > 0 && view.height > 0) android.graphics.Point(view.width, view.height)
        else view.resources.displayMetrics.let { android.graphics.Point(it.widthPixels, it.heightPixels) }
}
