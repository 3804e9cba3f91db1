/*
 * Collects reflective handles on MediaRouter. It exposes the sStatic field, and two nested holders
 * that both target the inner Static class expose its mMediaRouterService and mAudioService fields
 * typed as IInterface.
 */
package com.netease.android.cloudgame.reflect;

import android.media.MediaRouter;
import android.os.IInterface;

// 下列静态字段由 mirror 按字段名反射绑定到目标类的同名成员
public class MediaRouterRefs {

    public static Class<?> TYPE = mirror.b.load(MediaRouterRefs.class, MediaRouter.class);

    public static mirror.l sStatic;

    /**
     * Both nested holders load the same inner class, and each holds only the one field it names.
     */
    public static class MediaRouterServiceRef {

        public static Class<?> TYPE = mirror.b.load(MediaRouterServiceRef.class, "android.media.MediaRouter$Static");

        public static mirror.i<IInterface> mMediaRouterService;
    }

    public static class AudioServiceRef {

        public static Class<?> TYPE = mirror.b.load(AudioServiceRef.class, "android.media.MediaRouter$Static");

        public static mirror.i<IInterface> mAudioService;
    }
}
