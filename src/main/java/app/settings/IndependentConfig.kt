/*
 * Stores small string values in the cg_independent_config preferences, including comma-joined,
 * newest-first queues used to tell whether a value was seen before.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.log.Logger
import com.netease.android.cloudgame.application.CGApp

object IndependentConfig {

    fun getPreferences(): SharedPreferences {
        val appContext = CGApp.getContext()
        return appContext.getSharedPreferences("cg_independent_config", Context.MODE_PRIVATE)
    }

    fun saveString(key: String, value: String) {
        getPreferences().edit().putString(key, value).apply()
    }

    /**
     * 已存在返回 true；否则插入队首，达到上限时先移除队尾
     */
    fun insertIntoQueue(data: String, key: String, maxSize: Int): Boolean {
        val preferences = getPreferences()
        // A missing key reads as empty, so the first insert stores data alone and returns false.
        val arrayString = preferences.getString(key, "").orEmpty()
        Logger.info("IndependentConfig", "isExistInQueueOrInsert, data = ${data}, arrayString = ${arrayString}")
        if (arrayString.isNullOrEmpty()) {
            saveString(key, data)
        } else {
            // E.g. stored "a,b,c" with maxSize 3: inserting "b" returns true and changes nothing;
            // inserting "d" drops "c", stores "d,a,b" and returns false.
            val arrayList = arrayString.split(",").toMutableList()
            if (arrayList.contains(data)) {
                return true
            }
            if (arrayList.size >= maxSize) {
                arrayList.removeAt(arrayList.size - 1)
            }
            arrayList.add(0, data)
            val newString = TextUtils.join(",", arrayList)
            saveString(key, newString)
        }
        return false
    }

    /**
     * shouldDisableBall is true only when the response carried a code; isNew then tells whether
     * that code was seen before.
     */
    interface ActivityStatusCallback {
        fun onResult(
            shouldDisableBall: Boolean,
            isNew: Boolean,
            section: String?,
            code: String?,
            url: String?
        )
    }

}
