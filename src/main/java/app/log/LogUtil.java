/*
 * Two more entry points into Logger2.write, at INFO and DEBUG.
 */
package app.log;

import android.util.Log;

/** Log helpers for the gaming runtime and the mini user panel, on top of Logger2. */
public class LogUtil extends Logger2 {

    public static void infoValues(Object... args) { write(Log.INFO, args); }

    /**
     * Uses the tag "Request", with url and payload joined by a space.
     */
    public static void logRequest(String url, String payload) { write(Log.DEBUG, "Request", url, payload); }
}
