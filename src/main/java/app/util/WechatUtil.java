package app.util;

import android.content.pm.PackageManager;

import com.netease.android.cloudgame.application.CGApp;

/** WeChat on this device (H5 pay opens in it). */
public final class WechatUtil {
    private WechatUtil() {
    }

    public static boolean isInstalled() {
        try {
            CGApp.getContext().getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
