package app.push

import android.content.Context
import android.content.SharedPreferences
import com.netease.android.cloudgame.application.CGApp

/** The signed-in account as saved in ENHANCE_PUSH_PERSISTENCE (the same store PushSettings reads). */
class AccountPrefUtil private constructor() {
    val prefs: SharedPreferences get() = CGApp.getContext().getSharedPreferences("ENHANCE_PUSH_PERSISTENCE", Context.MODE_PRIVATE)

    val uid: String get() = prefs.getString("UID", "") ?: ""
    val userId: String get() = uid

    fun isLoggedIn(): Boolean = uid.isNotEmpty() && !prefs.getString("TOKEN", "").isNullOrEmpty()

    companion object {
        @Volatile private var instance: AccountPrefUtil? = null

        @JvmStatic
        fun getInstance(): AccountPrefUtil = instance ?: synchronized(this) { instance ?: AccountPrefUtil().also { instance = it } }
    }
}
