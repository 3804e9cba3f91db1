/*
 * Collects Java crashes through the base crash handler and formats them for upload.
 * initCrashHandler runs once per process, choosing a storage directory and saving the bid and
 * context; interceptHandleException answers per throwable, and buildCrashInfo turns one into a
 * query string whose value is URL-encoded JSON. The single instance comes from InstanceHolder.
 */
package app.onekey.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.netease.nis.basesdk.Logger;
import com.netease.nis.basesdk.crash.BaseJavaCrashHandler;

import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class CrashReporter extends BaseJavaCrashHandler {
    public Context context;
    public String bizId;
    /**
     * Static, so after the first initCrashHandler call any later call, even with another bizId or
     * context, changes nothing.
     */
    public static boolean initialized;

    public static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final CrashReporter instance = new CrashReporter();
    }

    private CrashReporter() {

    }

    /**
     * 初始化崩溃收集上报
     *
     * @param bizId   应用ID
     * @param context 上下文
     */
    public void initCrashHandler(String bizId, Context context) {
        if (!initialized) {
            // getExternalFilesDir returns null when external storage is unavailable; then the
            // internal files directory is used instead.
            if (context.getExternalFilesDir("nCrash") != null) {
                super.initialize(context.getExternalFilesDir("nCrash").toString());
            } else {
                super.initialize(context.getFilesDir().toString());
            }
            this.bizId = bizId;
            this.context = context;
            initialized = true;
        }
    }

    @Override
    public boolean interceptHandleException(Throwable throwable) {
        String stackInfo = Log.getStackTraceString(throwable);
        // True when the stack trace lacks the package prefix tested here, false when it contains
        // it; a null stack string also gives false.
        return stackInfo != null && !stackInfo.contains("com.netease.nis.quicklogin.");
    }

    @Override
    public String buildCrashInfo(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        sb.append("pid=").append("quickpass_sdk_crash");
        sb.append("&version=").append("1.5.5");
        sb.append("&bid=").append(bizId);
        sb.append("&nts=").append(System.currentTimeMillis());
        sb.append("&tt=").append(1);
        sb.append("&ip=").append(AppUtils.getIp(this.context));
        sb.append("&dns=").append(AppUtils.getDns(this.context));
        sb.append("&type=").append(6);
        sb.append("&name=").append("crash");
        sb.append("&value=");
        JSONObject jsonObject = new JSONObject();
        try {
            // Strips the message from toString to keep the class part:
            // "java.lang.IllegalStateException: boom" with message "boom" becomes
            // "java.lang.IllegalStateException: ".
            jsonObject.put("cn", throwable.toString().replace((throwable.getMessage() != null ? throwable.getMessage() : ""), ""));
            jsonObject.put("cr", throwable.getMessage());
            jsonObject.put("ck", Log.getStackTraceString(throwable));
            jsonObject.put("ct", System.currentTimeMillis());
            jsonObject.put("m", android.os.Build.MODEL);
            jsonObject.put("os", android.os.Build.VERSION.RELEASE);
        } catch (Exception e) {
            // A failed put leaves the JSON partly filled, and it is still encoded below.
            Logger.e(e.getMessage());
        }
        try {
            sb.append(URLEncoder.encode(jsonObject.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, value stays empty but the rest of the string is still returned.
            Logger.e("CrashHandler", "encode失败");
        }
        return sb.toString();
    }

}
