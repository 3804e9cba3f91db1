/*
 * A process-wide singleton that reads login and auth data from a private SharedPreferences file
 * and builds the common and authorized HTTP request headers. It also sets up the log output
 * directories and tag. Every accessor reads prefs, so the instance needs a non-null context when
 * it is created.
 */
package app.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.netease.android.cloudgame.application.CGApp;

import app.log.Logger2;
import app.util.AppVersion;
import app.util.AuthKeyUtils;
import app.util.CacheDirectory;
import app.core.util.ProcessUtil;
import app.util.Session;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class PushSettings {
    public static PushSettings getInstance() {
        // Double-checked: the outer test skips the lock once the instance exists, and the inner
        // test stops two racing threads from each creating one.
        if (null == instance) {
            synchronized (PushSettings.class) {
                if (null == instance) {
                    instance = new PushSettings(CGApp.b());
                }
            }
        }

        return instance;

    }
    public static PushSettings instance;

    public SharedPreferences prefs;
    public Session session;
    public PushSettings(Context v) {
        prefs = null;
        session = null;

        // With no context, prefs stays null and any later accessor call dereferences null.
        if (null == v) {
            return;
        }
        prefs = v.getSharedPreferences("ENHANCE_PUSH_PERSISTENCE", Context.MODE_PRIVATE);
    }

    public void initXLog() {
        try {
            // initialize log
            String tag = ProcessUtil.getProcessName();
            // The process name becomes part of the log tag. A process named p gets the tag
            // CloudGame_p, and an empty name falls back to CloudGame.
            if (TextUtils.isEmpty(tag)) {
                tag = "CloudGame";
            } else {
                tag = "CloudGame_" + tag;
            }
            File logDir = CacheDirectory.INSTANCE.getLogDir(true);
            Logger2.initLogger(CGApp.b().getFilesDir().getAbsolutePath() + "/xlog/",
                    logDir.getAbsolutePath(),
                    tag);
        } catch (Throwable e) {
            // Any Throwable during setup is caught and written to the Android log, so a logging
            // failure does not reach the caller.
            Log.e("XLog XLog init fail", new StringBuilder(":")
                    .append(Log.getStackTraceString(e))
                    .toString());
        }
    }

    public final Session getSession() {
        final String key = getAuthKey();
        // With no stored auth key there is no session. Otherwise one Session is created lazily and
        // the same object is returned on later calls, while the key is decoded on each call.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        if (null == session) {
            session = new Session();
        }
        AuthKeyUtils.decode(key);

        return session;
    }

    public final String getAuthKey() {
        // Full_Encrypt takes priority and EID is the fallback; when neither is stored, the result
        // is the empty string.
        String s = prefs.getString("Full_Encrypt", "");
        if (TextUtils.isEmpty(s)) {
            s = prefs.getString("EID", "");
        }
        return s;
    }

    public final Map<String, String> getAuthHeaders() {
        Map<String, String> v = getCommonHeaders();
        // The token is appended as it is, so an empty token yields the header value "Bearer " with
        // nothing after it.
        v.put("Authorization",
                new StringBuilder("Bearer ").append(getToken()).toString());
        return v;
    }

    public final String getToken() {
        return prefs.getString("TOKEN", "");
    }

    /** Whether the v2 API paths are used (the default). */
    public final boolean isNewApi() {
        // Returns true when the flag has never been stored.
        return prefs.getBoolean("new_api", true);
    }

    public final String getUid() {
        return prefs.getString("UID", "");
    }

    public final Map<String, String> getCommonHeaders() {
        HashMap<String, String> map = new HashMap<String, String>();
        String channel = AppVersion.getChannel(CGApp.b());
        // For channel c and version name v, the text gets ".c/v" after its fixed prefix; with an
        // empty channel the ".c" part is left out, giving "/v".
        map.put("User-Agent", new StringBuilder("android NeteaseCloud")
                .append(TextUtils.isEmpty(channel) ? "" : "." + channel)
                .append("/")
                .append(AppVersion.getVersionName(CGApp.b()))
                .append(" NCGChannel(")
                .append("wjdlglr_minimkt")
                .append(")")
                .toString());
        map.put("X-Platform", String.valueOf(3));
        CGApp.b();
        map.put("X-Ver", String.valueOf(AppVersion.getVersionCode()));
        return map;
    }

    /**
     * 判断是否已经登录
     */
    public final boolean isLoggedIn() {
        // Logged in only when both UID and TOKEN are non-empty.
        return !(TextUtils.isEmpty(getUid()) || TextUtils.isEmpty(getToken()));
    }

    @SuppressLint("ApplySharedPref")
    public final void saveLoginInfo(final Bundle result) {
        // commit writes synchronously, which is why the lint check is suppressed. A key missing
        // from the bundle overwrites the stored value with "" or false instead of keeping the old
        // one.
        prefs.edit()
                .putString("URL", result.getString("URL", ""))
                .putString("UID", result.getString("UID", ""))
                .putString("TOKEN", result.getString("TOKEN", ""))
                .putString("Full_Encrypt", result.getString("Full_Encrypt", ""))
                .putBoolean("IS_DEBUG", result.getBoolean("IS_DEBUG", false))
                .putBoolean("HAS_REAL_NAME", result.getBoolean("HAS_REAL_NAME", false))
                .putString("M_PAY_UID", result.getString("M_PAY_UID", ""))
                .putString("GAS_ID", result.getString("GAS_ID", ""))
                .commit();
    }
}
