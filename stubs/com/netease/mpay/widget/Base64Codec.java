// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.widget;

import android.util.Base64;

public class Base64Codec {
    public static String encode(byte[] bytes, int flags) {
        return Base64.encodeToString(bytes, flags);
    }

    public static byte[] decode(String s, int flags) {
        try {
            return Base64.decode(s, flags);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
