/*
 * Holds time constants, shared date formatters, and helpers that turn durations into localized
 * text made of two units at most. The countdown and pattern helpers read their unit formats from
 * string resources. Duration math uses the fixed constants, not a calendar.
 */
package app.util

import android.annotation.SuppressLint
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.tools.R
import com.netease.android.cloudgame.utils.getFormattedStringRes
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil
import kotlin.math.floor

object TimeUtils {
    val MINUTE_MS: Long = 1L * 60 * 1000
    val HOUR_MS: Long = 60L * MINUTE_MS
    val DAY_MS: Long = 24L * HOUR_MS
    /**
     * A year is counted as exactly 365 days, with no leap days. formatWithPatterns relies on this
     * for years.
     */
    val YEAR_MS: Long = 365L * DAY_MS

    val chineseDateFormatter = SimpleDateFormat("yyyy年MM月dd日")
    @SuppressLint("SimpleDateFormat")
    val simpleChineseDateFormatter = SimpleDateFormat("yyyyMMdd")
    @SuppressLint("SimpleDateFormat")
    val simpleChineseDateFormatter2 = SimpleDateFormat("yyyy/MM/dd")
    @SuppressLint("SimpleDateFormat")
    val simpleChineseDateFormatter3 = SimpleDateFormat("yyyy-MM-dd")
    @SuppressLint("SimpleDateFormat")
    val simpleChineseDateFormatter4 =  SimpleDateFormat("yyyyMMdd_HHmmss")
    val dateTimeFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    @SuppressLint("SimpleDateFormat")
    val timeFormatter1 = SimpleDateFormat("mm:ss", Locale.ROOT).apply {
        // In GMT, a duration given as milliseconds formats as elapsed time with no zone offset.
        // Because "mm:ss" has no hours, 3,725,000 ms shows as "02:05".
        timeZone = TimeZone.getTimeZone("GMT00:00")
    }
    @SuppressLint("SimpleDateFormat")
    val timeFormatter2 = SimpleDateFormat("HH:mm:ss", Locale.ROOT).apply {
        timeZone = TimeZone.getTimeZone("GMT00:00")
    }
    val simpleTimeFormatter = SimpleDateFormat("HH:mm", Locale.US)
    val simpleDateTimeFormatter1 = SimpleDateFormat("MM月dd日 HH:mm", Locale.US)
    val simpleDateTimeFormatter2 = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.US)

    /**
     * 转换秒为分钟数，例如125s应显示为 3分钟
     */
    fun formatDuration(second: Long): String {
        // Minutes are rounded up, then split into hours. For example, 3601 s gives 61 minutes,
        // which shows as "1小时1分钟", while 3600 s shows as "1小时".
        val minutes = ceil(second / 60f).toInt()
        val hours = floor(minutes / 60f).toInt()
        val minute = minutes - hours * 60

        // Anything under a minute other than zero, including negative input, gives the "less than
        // a minute" text.
        if (second < 60) {
            return if (second == 0L) "0分钟" else "小于一分钟"
        }
        return StringBuilder().apply {
            append(if (hours > 0) "${hours}小时" else "")
            append(if (minute > 0) "${minute}分钟" else "")
        }.toString()
    }

    /**
     * 倒计时格式
     */
    fun formatCountdown(millSecond: Long): String {
        val builder = StringBuilder()

        // Zero or negative input shows zero minutes.
        if (millSecond > 0) {
            val day = (millSecond / DAY_MS).toInt()
            if (day == 0) {
                val hour = millSecond / HOUR_MS
                if (hour > 0) {
                    // Seconds are dropped. For example, 5,400,000 ms shows as 1 hour and 30
                    // minutes.
                    val minute = (millSecond - hour * HOUR_MS) / MINUTE_MS
                    builder.append(getFormattedStringRes(R.string.time_count_hour, hour))
                    if (minute > 0) {
                        builder.append(getFormattedStringRes(R.string.time_count_minute, minute))
                    }
                } else {
                    // Under an hour the value shows at least 1 minute, so 30,000 ms shows as 1
                    // minute.
                    val minute = (millSecond / MINUTE_MS).coerceAtLeast(1)
                    builder.append(getFormattedStringRes(R.string.time_count_minute, minute))
                }
            } else {
                // From one day up, only whole days are shown.
                builder.append(getFormattedStringRes(R.string.time_count_day, day))
            }
        } else {
            builder.append(getFormattedStringRes(R.string.time_count_minute, 0))
        }

        return builder.toString()
    }

    /**
     * @param formatsResId [秒 分 时 天 年] five formats
     */
    fun formatWithPatterns(seconds: Long, formatsResId: Int): String {
        val millSecond = seconds * 1000
        val builder = StringBuilder()
        val formats = CGApp.getResources().getStringArray(formatsResId)
        // Entry 1 is the minute format, so zero or negative input shows "0" minutes.
        if (millSecond <= 0) {
            builder.append(String.format(formats[1], 0))
        } else if (millSecond < MINUTE_MS) {
            builder.append(String.format(formats[0], seconds))
        } else if (millSecond < HOUR_MS) {
            builder.append(String.format(formats[1], millSecond / MINUTE_MS))
        } else if (millSecond < DAY_MS) {
            val hour = millSecond / HOUR_MS
            val minute = millSecond % HOUR_MS / MINUTE_MS
            builder.append(String.format(formats[2], hour))
            if (minute > 0) {
                builder.append(String.format(formats[1], minute))
            }
        } else if (millSecond < YEAR_MS) {
            // Each range shows its unit plus the next smaller one, and smaller units are
            // truncated. For example, 90,061 s is 90,061,000 ms, which gives 1 day and 1 hour with
            // the minute dropped.
            val day = millSecond / DAY_MS
            val hour = millSecond % DAY_MS / HOUR_MS
            builder.append(String.format(formats[3], day))
            if (hour > 0) {
                builder.append(String.format(formats[2], hour))
            }
        } else {
            val year = millSecond / YEAR_MS
            val day = millSecond % YEAR_MS / DAY_MS
            builder.append(String.format(formats[4], year))
            if (day > 0) {
                builder.append(String.format(formats[3], day))
            }
        }
        return builder.toString()
    }

    /**
     * 格式化时间 pattern=> 参考SimpleDateFormat
     */
    fun formatTimestamp(timeSecond: Long, pattern: String): String {
        return try {
            // The input is in seconds. An invalid pattern throws, which is caught here and turns
            // into an empty string. The default time zone is used.
            SimpleDateFormat(pattern, Locale.US).format(Date(timeSecond * 1000))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 是否当日
     */
    fun isSameDay(timeMillis: Long): Boolean {
        // Compares year, month and day in the default time zone against the current time.
        val currentCal = Calendar.getInstance().apply { time = Date() }
        val calendar = Calendar.getInstance().apply { time = Date(timeMillis) }
        return currentCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && currentCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && currentCal.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
    }
}
