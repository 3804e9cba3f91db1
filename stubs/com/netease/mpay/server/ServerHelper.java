// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.server;

public class ServerHelper {
    /** Remember mode of a scanned code: 0 no remember row, 1 shown unchecked, 2 shown checked. */
    public static class RememberSupport {
        public static boolean isSupported(int mode) {
            return mode == 1 || mode == 2;
        }

        public static boolean isSelected(int mode) {
            return mode == 2;
        }
    }
}
