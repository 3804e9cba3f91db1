/*
 * Hosts a SurfaceView that is created on init, registered as RenderManager's render target and
 * sized so the picture covers the host while keeping its aspect ratio. onLayout writes the host's
 * long and short sides into the inner view's RenderGeometry as screen size. Size notifications
 * write the view size, fix the surface buffer to it and request a new layout, and onMeasure
 * combines both values into the inner view's size. Rotation calls are forwarded to the inner view,
 * with 0 returned when there is none. release removes the view and clears the render target.
 */
package com.netease.android.cloudgame.rtc.render;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import app.webrtc.client.RenderManager;
import app.webrtc.client.render.RenderGeometry;
import app.webrtc.client.render.RenderTarget;
import app.webrtc.client.render.SizeNotifier;

import org.webrtcncg.EglBase;

public class DirectSurfaceView extends FrameLayout implements RenderTarget {

    /**
     * Null before init and after release; the rotation methods check for this.
     */
    public InnerDirectSurfaceView innerView;


    public DirectSurfaceView(Context context) {
        super(context);
    }

    public static final class InnerDirectSurfaceView extends SurfaceView implements SurfaceHolder.Callback, SizeNotifier.SizeListener {

        public final RenderGeometry renderState = new RenderGeometry();

        public InnerDirectSurfaceView(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.getSurface();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            holder.getSurface();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }


        @Override
        public void onSizeChanged(final int w, final int h) {
            // The update is posted so the geometry, buffer size and layout request change together
            // on the UI thread; notifications with a non-positive width or height are dropped.
            post(() -> {
                if (w > 0 && h > 0) {
                    renderState.setViewSize(w, h);
                    getHolder().setFixedSize(w, h);
                    requestLayout();
                }
            });
        }

        /**
         * RenderManager obtains the surface through this getter, so it always gets the holder's
         * current surface.
         */
        @Override
        public Surface getSurface() {
            return getHolder().getSurface();
        }

        @Override
        public int getGameRotation() {
            return renderState.getRotation();
        }

        // Scales the surface so the video fills the screen while keeping its aspect ratio.
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final Point view;
            if (this.renderState.screenWidth > 0 && renderState.screenHeight > 0 &&
                    renderState.viewWidth > 0 && renderState.viewHeight > 0) {
                float scaleX = 1.0f, scaleY = 1.0f;
                float viewRatio = 1.0f * this.renderState.viewHeight / this.renderState.viewWidth;
                float screenRatio = 1.0f * this.renderState.screenHeight / this.renderState.screenWidth;
                // Example: a 1920x1080 host gives a screen ratio of 0.5625. A 1600x1200 view size
                // gives 0.75, which is larger, so scaleY is 1.333 and landscape measures
                // 1920x1440, taller than the host and centred by the layout gravity. A view ratio
                // of 0.5 would instead give scaleX 1.125, measuring 2160x1080.
                if (viewRatio > screenRatio) {
                    scaleY = (viewRatio / screenRatio);
                } else {
                    scaleX = (screenRatio / viewRatio);
                }
                RenderManager.instance().log("scaleAspectFill ,sw:" + renderState.screenWidth +
                        ",sh:" + renderState.screenHeight + ",vw:" + renderState.viewWidth +
                        ",vh:" + renderState.viewHeight + ",port:" + renderState.portrait +
                        ",scaleX:" + scaleX + ",scaleY" + scaleY);
                // The screen width is always the long side, so portrait puts the short side on x
                // and the long side on y.
                if (this.renderState.portrait) {
                    view = new Point((int) (this.renderState.screenHeight * scaleY), (int) (this.renderState.screenWidth * scaleX));
                } else {
                    view = new Point((int) (this.renderState.screenWidth * scaleX), (int) (this.renderState.screenHeight * scaleY));
                }
            } else {
                view = new Point(widthMeasureSpec, heightMeasureSpec);
            }
            setMeasuredDimension(view.x, view.y);
        }

        public int getRenderRotateDegrees() {
            return renderState.getRotation();
        }

        public void setRenderRotateDegrees(int degrees) {
            renderState.setRotation(degrees);
        }

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = getWidth();
        final int height = getHeight();
        if (innerView != null) {
            // Width and height are stored as the long and short sides whatever the orientation,
            // which is why onMeasure swaps them for portrait; the new values take effect at the
            // next measure.
            int w = Math.max(width, height);
            int h = Math.min(width, height);
            innerView.renderState.screenWidth = w;
            innerView.renderState.screenHeight = h;
        }
    }

    @Override
    public void init(EglBase rootEglBase) {
        // Clearing old children first leaves one inner view even if init is called again.
        removeAllViews();
        InnerDirectSurfaceView view = new InnerDirectSurfaceView(getContext());
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        RenderManager.setTarget(view);
        innerView = view;
    }

    @Override
    public void release() {
        removeAllViews();
        innerView = null;
        RenderManager.setTarget(null);
    }

    @Override
    public int getRenderRotateDegrees() {
        return innerView == null ? 0 : innerView.getRenderRotateDegrees();
    }

    @Override
    public void setRenderRotateDegrees(int degrees) {
        if (innerView != null) innerView.setRenderRotateDegrees(degrees);
    }


}
