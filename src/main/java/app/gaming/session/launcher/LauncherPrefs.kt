package app.gaming.session.launcher

import android.content.Context
import android.content.SharedPreferences
import com.netease.android.cloudgame.application.CGApp

/** Launcher state kept across starts (prestart id, speed test results). */
object LauncherPrefs {
    @JvmStatic
    val prefs: SharedPreferences
        get() = CGApp.getContext().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
}
