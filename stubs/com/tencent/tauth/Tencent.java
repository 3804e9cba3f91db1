// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: the members the app calls.
// QQ is never installed here unless a test sets qqInstalled; shares are recorded and answered
// through the listener only when a test calls it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static boolean qqInstalled = false;
    public static Bundle lastShare;
    public static IUiListener lastListener;

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent();
    }

    public static boolean isSupportPushToQZone(Context context) {
        return qqInstalled;
    }

    public boolean isQQInstalled(Context context) {
        return qqInstalled;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShare = params;
        lastListener = listener;
    }
}
