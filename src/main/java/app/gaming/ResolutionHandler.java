/*
 * Works out the screen resolution a game session should use and hands it to a listener, either at
 * once or later when a size arrives. Callers call requestResolution; if no size is known yet, the
 * listener is stored, and the next accepted updateSize delivers the size to it and clears it, so a
 * stored listener fires once. CutoutResolutionHandler keeps the largest landscape size seen,
 * shares it through LayoutUtils and saves it in SharedPreferences, so a later process can answer
 * at once; it has no scale. DefaultResolutionHandler stores the last size given as the design size
 * in a ResolutionScale it builds on first use.
 */
package app.gaming;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;

import com.netease.android.cloudgame.application.CGApp;

import app.EnhanceSdk;
import app.log.Logger;
import gaming.touch.LayoutUtils;

public abstract class ResolutionHandler {
    ///////////////////////////////////////////////////////////////////////////
    // public method
    ///////////////////////////////////////////////////////////////////////////

    public abstract void updateSize(int width, int height);

    public abstract ResolutionScale getScale();

    /**
     * Only one listener waits at a time in both handlers: a second call before a size arrives
     * replaces the first listener, which is then never called.
     */
    public abstract void requestResolution(ResolutionListener listener);

    ///////////////////////////////////////////////////////////////////////////
    // common
    ///////////////////////////////////////////////////////////////////////////

    public interface ResolutionListener {

        void onResolved(int width, int height);

    }


    /**
     * Maps design units to screen pixels; while either size is null, both methods return the input
     * truncated to int.
     */
    public static final class ResolutionScale {
        public Point screenSize = null;
        public PointF scale = null;
        public Point designSize = null;
        public boolean landscape = true;

        // 缩放屏幕尺寸
        public int toPixelX(float unit) {
            if (designSize == null || screenSize == null) {
                return (int) unit;
            }

            float pixel = unit;
            if (landscape) {
                // Float math, then truncation: with screen 2400x1080, design 1280x720 and unit
                // 100, the result is 100*2400/1280 = 187.5, returned as 187.
                pixel = unit * screenSize.x / designSize.x;
            } else {
                // In portrait, design x is scaled by screen height: with screen 1080x2400, design
                // 1280x720 and unit 100, the result is again 187.
                pixel = unit * screenSize.y / designSize.x;
            }
            return (int) pixel;
        }

        public int toPixelY(float unit) {
            if (designSize == null || screenSize == null) {
                return (int) unit;
            }

            float pixel = unit;
            if (landscape) {
                pixel = unit * screenSize.y / designSize.y;
            } else {
                pixel = unit * screenSize.x / designSize.y;
            }
            return (int) pixel;
        }
    }

    public static final class CutoutResolutionHandler extends ResolutionHandler {

        public ResolutionListener callback;

        /**
         * Posted to the main thread by updateSize; it reads cachedWidth and cachedHeight when it
         * runs, not when it is posted, and does nothing if the callback was already delivered.
         */
        public final Runnable callbackRunnable = new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                callback.onResolved(cachedWidth, cachedHeight);
                callback = null;
                Logger.debug("ResolutionHandler", "onResolution callback");
            }
        };
        ////////////////////////////// cutout logic ////////////////////////////////////////

        public int cachedWidth = 0, cachedHeight = 0;

        @Override
        public void updateSize(int width, int height) {
            // Seeds the shared LayoutUtils size only once, from the first landscape or square
            // size, before the validity checks below.
            if (LayoutUtils.screenWidth <= 0 && width >= height) {
                LayoutUtils.screenWidth = width;
                LayoutUtils.screenHeight = height;
            }
            if (width <= 0 || width < height) {
                // 非法数据
                return;
            }
            // Keeps only growth: after 2400x1080, a later 2340x1080 or another 2400x1080 returns
            // here.
            if (width <= cachedWidth) {
                // 数据非最大
                return;
            }
            // Each axis keeps its own maximum, so the height never shrinks, even when a wider size
            // comes with a smaller height.
            final int tmpWidth = Math.max(width, cachedWidth),
                    tmpHeight = Math.max(height, cachedHeight);
            if (tmpWidth == cachedWidth) {
                //数据无变化
                return;
            }
            cachedWidth = tmpWidth;
            cachedHeight = tmpHeight;
            if (callback != null) {
                CGApp.runOnMainThread(callbackRunnable);
            }
            // Saving under "w" and "H" lets requestResolution in a later process answer before any
            // size is measured.
            final SharedPreferences cacheSp = EnhanceSdk.getContext().getSharedPreferences("NCGResolutionNeverCutOut", Context.MODE_PRIVATE);
            cacheSp.edit()
                    .putInt("w", cachedWidth)
                    .putInt("H", cachedHeight)
                    .apply();
        }

        @Override
        public final void requestResolution(ResolutionListener listener) {
            // Merges the LayoutUtils size first, so a size stored there counts even if this
            // instance has seen none.
            cachedWidth = Math.max(cachedWidth, LayoutUtils.screenWidth);
            cachedHeight = Math.max(cachedHeight, LayoutUtils.screenHeight);
            Point size = null;
            if (cachedWidth > 0 && cachedHeight > 0) {
                size = new Point(cachedWidth, cachedHeight);
            } else {
                final SharedPreferences cacheSp = EnhanceSdk.getContext().getSharedPreferences("NCGResolutionNeverCutOut", Context.MODE_PRIVATE);
                cachedWidth = cacheSp.getInt("w", 0);
                cachedHeight = cacheSp.getInt("H", 0);
                if (cachedWidth > 0 && cachedHeight > 0) {
                    size = new Point(cachedWidth, cachedHeight);
                }
            }
            if (size != null) {
                listener.onResolved(size.x, size.y);
                Logger.debugArgs("ResolutionHandler", "onResolution now", size.x, size.y);
            } else {
                callback = listener;
                Logger.debug("ResolutionHandler", "onResolution delay");
            }
        }

        @Override
        public ResolutionScale getScale() {
            return null;
        }
    }

    public static final class DefaultResolutionHandler extends ResolutionHandler {
        public ResolutionListener callback;

        public volatile ResolutionScale scale = null;

        /**
         * Never returns null: it creates the shared ResolutionScale on first use and locks only
         * while none exists yet.
         */
        public ResolutionScale getScale() {
            if (scale != null) {
                return scale;
            }
            synchronized (this) {
                if (scale != null) {
                    return scale;
                }
                scale = new ResolutionScale();
            }
            return scale;
        }

        @Override
        public void updateSize(final int width, final int height) {
            ResolutionScale target = getScale();
            target.landscape = width > height;
            target.designSize = new Point(width, height);
            if (callback == null) {
                return;
            }
            if (getScale().designSize == null || callback == null) {
                return;
            }
            callback.onResolved(width, height);
            callback = null;
        }

        public final void requestResolution(ResolutionListener listener) {
            // designSize stays null until the first updateSize, so before that the listener is
            // stored instead.
            Point size = getScale().designSize;
            if (size != null) {
                listener.onResolved(size.x, size.y);
                Logger.debugArgs("ResolutionHandler", "onResolution now", size.x, size.y);
            } else {
                callback = listener;
                Logger.debug("ResolutionHandler", "onResolution delay");
            }
        }
    }
}
