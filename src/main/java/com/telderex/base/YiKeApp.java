/*
 * Stores the application and a context in static fields for code that has no context of its own.
 */
package com.telderex.base;

import android.app.Application;
import android.content.Context;

/** Process-wide holder of the SDK's application and context, set by MicroManager.init. */
public class YiKeApp {
    public static Context sContext;
    public static Application sApp;

    public static void setContext(Context context) {
        // The application context is preferred, so an activity passed in is not kept alive.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setApp(Application app) {
        sApp = app;
    }
}
