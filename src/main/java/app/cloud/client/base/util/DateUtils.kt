/*
 * isToday compares the year and the day of year of now and of the given time in the device's
 * default time zone, so 23:59 and 00:01 of the next day count as different days.
 */
package app.cloud.client.base.util

import java.util.Calendar

class DateUtils {
    fun isToday(millis: Long): Boolean {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { timeInMillis = millis }
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)
    }

    companion object {
        @JvmField
        val instance = DateUtils()
    }
}
