// Stand-in for the UniSDK host base (proprietary), which loads channel plug-ins such as SdkGl.
package com.netease.ntunisdk.base;

import android.util.Log;

public class UniSdkUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
