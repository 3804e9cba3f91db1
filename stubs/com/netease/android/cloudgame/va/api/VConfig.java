// Stand-in for the host's VA engine configuration base class.
package com.netease.android.cloudgame.va.api;

public class VConfig {
    public final String hostPackage;

    public VConfig(String hostPackage) {
        this.hostPackage = hostPackage;
    }

    public int getForegroundDrawableId() {
        return 0;
    }

    public String getForegroundMessage() {
        return "";
    }

    public void handleUncaughtException(Thread thread, Throwable ex) {
    }

    public int getMaxSupportSDKVersion() {
        return 32;
    }
}
