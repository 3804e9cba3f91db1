// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay;

import android.app.Application;
import android.content.Context;

public class MpayApp {
    public static Application application;

    public static void attachBaseContext(Application app, Context base) {
        application = app;
    }

    public static void onCreate(Application app, Context context) {
        application = app;
    }
}
