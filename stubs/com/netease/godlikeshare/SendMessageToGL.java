// Stand-in for the GodLike share SDK (no registry serves it): the GodLike app is not installed unless a test sets it; sent requests are recorded.
package com.netease.godlikeshare;

public class SendMessageToGL {
    /** A share request: one GL*Message and the scene to post it to. */
    public static class Req {
        public Object message;
        public int scene;
    }
}
