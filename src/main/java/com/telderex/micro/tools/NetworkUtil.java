/*
 * Names the active connection as ConnectivityManager.getActiveNetworkInfo reports it.
 */
package com.telderex.micro.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Active network as a short name: "wifi", "mobile" or "none". */
public class NetworkUtil {
    public static String getNetworkActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No service, no active network or a network that isn't connected all read as "none".
        if (info == null || !info.isConnected()) return "none";
        // Every connected type other than Wi-Fi, Ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
