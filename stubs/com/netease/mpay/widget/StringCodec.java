// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.widget;

/** Bytes as lower-case hex text and back. */
public class StringCodec {
    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Null for text that is not hex. */
    public static byte[] decode(String s) {
        if (s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]*")) return null;
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return r;
    }
}
