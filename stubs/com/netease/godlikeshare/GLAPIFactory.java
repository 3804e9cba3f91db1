// Stand-in for the GodLike share SDK (no registry serves it): the GodLike app is not installed unless a test sets it; sent requests are recorded.
package com.netease.godlikeshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GLAPIFactory {
    /** Whether the GodLike app is on the device; only a test sets it. */
    public static boolean glInstalled = false;
    /** Every request handed to the GodLike app, oldest first. */
    public static final List<SendMessageToGL.Req> sent = new ArrayList<>();

    public static IGodLikeOpenApi createGLAPI(String appId, Context context) {
        return new IGodLikeOpenApi() {
            public boolean registerApp(String id) {
                return glInstalled;
            }

            public boolean isGLInstalled() {
                return glInstalled;
            }

            public boolean isGLSupportApi() {
                return glInstalled;
            }

            public boolean sendRequest(SendMessageToGL.Req req) {
                if (!glInstalled) return false;
                sent.add(req);
                return true;
            }
        };
    }
}
