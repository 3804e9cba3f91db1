// Stand-in for the crash-reporting SDK (com.netease.androidcrashhandler), which no registry serves.
// It keeps the parameters set on it in memory and reports nothing anywhere.
package com.netease.androidcrashhandler;

import android.content.Context;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import java.util.HashMap;
import java.util.Map;

public class NTCrashHunterKit {
    private static final NTCrashHunterKit KIT = new NTCrashHunterKit();

    public static NTCrashHunterKit sharedKit() {
        return KIT;
    }

    /** The parameters attached to a crash report. */
    public static class ParamsInfo {
        public final Map<String, String> params = new HashMap<>();

        public void putParam(String key, String value) {
            params.put(key, value);
        }
    }

    private final ParamsInfo paramsInfo = new ParamsInfo();
    public Context context;
    public String branch;
    public JavaCrashCallBack javaCrashCallBack;
    public boolean hunting;
    public boolean agreed;

    public void init(Context context) {
        this.context = context;
    }

    public ParamsInfo getmCurrentParamsInfo() {
        return paramsInfo;
    }

    public void setParam(String key, String value) {
        paramsInfo.putParam(key, value);
    }

    public boolean isLastTimeCrash() {
        return false;
    }

    public boolean isLastTimeAnr() {
        return false;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        this.javaCrashCallBack = callBack;
    }

    public void startHuntingCrash() {
        hunting = true;
    }

    public void throughUserAgreement() {
        agreed = true;
    }
}
