/*
 * Sizes a video surface view to a target aspect ratio and routes key input for a streamed session.
 * The aspectRatio field is set in one of three ways: from play info, from video dimensions, or
 * through setDesiredAspectRatio. onMeasure then fits the view into its measure specs using that
 * ratio and the play info's cutout size. It may also rewrite the top margin, tells the touch
 * dispatcher the new size and caches the result. updateWHVideoSize compares later video sizes with
 * that cached size and asks for a new layout on the main thread.
 */
package com.draletro.adapter.xrtc.base;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.adapter.contract.StreamSurface;
import com.draletro.adapter.xrtc.base.util.RtcLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.input.TouchDispatcher;
import com.draletro.core.utils.ScreenUtils;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.ui.InputCallbacks;
import com.draletro.play.utils.AppExecutors;

import io.xrouter.SurfaceViewRenderer;

public class VRTCRenderView extends SurfaceViewRenderer implements StreamSurface{
    /**
     * Target width divided by height; the default 0 makes onMeasure fall back to the superclass
     * measurement.
     */
    private double aspectRatio;
    private TouchDispatcher touchEventDispatcher;
    private InputCallbacks inputCallbacks;
    /**
     * Last size chosen in onMeasure, whose locals of the same names shadow these fields; both stay
     * 0 until a measure with a nonzero ratio has run.
     */
    private int measuredWidth;
    private int measuredHeight;

    public VRTCRenderView(Context context) {
        super(context);
    }

    public VRTCRenderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Height of the largest box with the given ratio that fits the view's current bounds. A
     * 1000x400 view at ratio 2 gives 400, because 1000 exceeds 800, while a 600x400 view gives
     * 300. A null view yields MATCH_PARENT, which is -1.
     */
    private int fitHeight(View view, double ratio) {
        if (view == null) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        int w = view.getWidth();
        int h = view.getHeight();
        return w > h * ratio ? h : (int) (w / ratio);
    }

    /**
     * Width counterpart of fitHeight: a 1000x400 view at ratio 2 gives 800, while 600x400 keeps
     * 600.
     */
    private int fitWidth(View view, double ratio) {
        if (view == null) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        int w = view.getWidth();
        int h = view.getHeight();
        int width = w;
        if (w > h * ratio) {
            width = (int) (h * ratio);
        }
        return width;
    }

    private boolean isLandscape() {
        return DataCenter.getInstance().getPlayInfo().orientation == PlayOrientation.LANDSCAPE;
    }

    /**
     * Landscape uses play width over height and portrait the inverse, so 1920x1080 play info gives
     * about 1.778 or 0.5625; casting before dividing avoids integer truncation.
     */
    private double getDefaultRatio() {
        return isLandscape() ? (double) DataCenter.getInstance().getPlayInfo().width /
                (double) DataCenter.getInstance().getPlayInfo().height :
                (double) DataCenter.getInstance().getPlayInfo().height /
                        (double) DataCenter.getInstance().getPlayInfo().width;
    }

    /**
     * Resets the ratio from play info, then sizes the surface buffer from the view's current width
     * and height. In portrait the two fit results are passed in swapped order. Before layout the
     * view is 0x0, so both fit values come out as 0.
     */
    public void updateFixedSize() {
        setDesiredAspectRatio(getDefaultRatio());
        if (getHolder() != null) {
            if (isLandscape()) {
                getHolder().setFixedSize(fitWidth(this, aspectRatio), fitHeight(this, aspectRatio));
            } else {
                getHolder().setFixedSize(fitHeight(this, aspectRatio), fitWidth(this, aspectRatio));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        RtcLogger.debug("RTCRenderView", "dispatchKeyEvent: KeyEvent: " + event.toString());
        return super.dispatchKeyEvent(event);
    }

    public View getDecorView() {
        return this;
    }

    @Override
    public void init() {
        // Focus is taken so key events reach this view and onKeyPreIme runs; on API 26 and later
        // the default focus highlight is also turned off.
        setFocusableInTouchMode(true);
        setZOrderMediaOverlay(true);
        setFocusable(true);
        requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setFocusable(true);
            setDefaultFocusHighlightEnabled(false);
        }
    }

    /**
     * A callback returning true consumes the event before the input method sees it; other actions
     * and unhandled keys go to the superclass.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (inputCallbacks != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if(inputCallbacks.handleKeyDown(event)) {
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if(inputCallbacks.handleKeyUp(event)) {
                    return true;
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no ratio set, the cutout margin, the dispatcher notification and the cached size
        // are all skipped.
        if (aspectRatio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        VIULogger.water(3, "StreamView", "VRTCRenderView onMeasure");

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth = widthSize;
        int measuredHeight = heightSize;

        int cutoutSize = DataCenter.getInstance().getPlayInfo().cutoutSize;

        VIULogger.water(3, "StreamView", "widthSize: " + widthSize + " heightSize: " + heightSize + " cutoutSize: " + cutoutSize);

        //根据宽高比设计surface view大小，同时考虑带刘海屏有安全区的问题
        if (widthSize > heightSize * aspectRatio) {
            // Container wider than the ratio allows, so width shrinks to fit the height, minus
            // both cutout sides. Example: 2400x1080 at 16/9 with no cutout gives 2400 > 1920, so
            // the result is 1920x1080.
            measuredWidth = (int) (heightSize * aspectRatio) - cutoutSize * 2;
            VIULogger.water(3, "StreamView", "BranchA measuredWidth: " + measuredWidth + " measuredHeight: " + measuredHeight);
        } else {
            // Width is kept and height derived from it; 1080x2400 at 0.5625 in portrait gives
            // 1080x1920, and landscape also subtracts both cutout sides.
            measuredWidth = widthSize;
            if (isLandscape()) {
                measuredHeight = (int) (widthSize / aspectRatio) - cutoutSize * 2;
            } else {
                measuredHeight = (int) (widthSize / aspectRatio);
            }
            VIULogger.water(3, "StreamView", "BranchB measuredWidth: " + measuredWidth + " measuredHeight: " + measuredHeight);
        }

        //如果有截断率，就把截断的安全区调整出来，并写到marginView中
        if (cutoutSize != 0) {
            // A nonzero cutout replaces the ratio-based size. Landscape keeps the full height and
            // takes about widthSize minus both cutouts, so 2400x1080 with cutout 80 gives
            // 2240x1080, with no top margin. Portrait keeps the width, drops one cutout from the
            // height and uses it as the top margin. The float round trip can be off by a pixel.
            int topMargin = cutoutSize;
            if (isLandscape()) {
                measuredWidth = (int) (heightSize * ((float)widthSize / heightSize)) - cutoutSize * 2;
                measuredHeight = heightSize;
                topMargin = 0;
                VIULogger.water(3, "StreamView", "isLandscape measuredWidth: " + measuredWidth + " measuredHeight: " + measuredHeight + " topMargin: " + topMargin);
            } else {
                measuredWidth = widthSize;
                measuredHeight = (int) (widthSize / ((float)widthSize / heightSize)) - cutoutSize;
                VIULogger.water(3, "StreamView", "isPortrait measuredWidth: " + measuredWidth + " measuredHeight: " + measuredHeight + " topMargin: " + topMargin);
            }
            // The cast needs layout params that extend MarginLayoutParams, otherwise a
            // ClassCastException is thrown during measure.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            marginLayoutParams.topMargin = topMargin;
            setLayoutParams(marginLayoutParams);
        }

        //刷新整个视图的大小
        if (measuredHeight != 0 && measuredWidth != 0) {
            // Only a nonzero size reaches the dispatcher, while the cached fields below are
            // written either way.
            if (touchEventDispatcher != null) {
                touchEventDispatcher.onSizeChanged(measuredWidth, measuredHeight);
            }
        }
        this.measuredWidth = measuredWidth;
        this.measuredHeight = measuredHeight;

        VIULogger.water(3, "StreamView", "onMeasure: w:" + measuredWidth + ", h: " + measuredHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void setDesiredAspectRatio(double ratio) {
        aspectRatio = ratio;
    }

    @Override
    public void setInputCallbacks(InputCallbacks callbacks) {
        inputCallbacks = callbacks;
    }

    @Override
    public void setTouchEventDispatcher(TouchDispatcher touchEventDispatcher) {
        this.touchEventDispatcher = touchEventDispatcher;
    }

    @Override
    public void updateScaleType(boolean isFullScreen, int videoWidth, int videoHeight) {
        if (isFullScreen) {
            DisplayMetrics displayMetrics = ScreenUtils.getDisplayMetrics();
            // The ratio follows the play orientation whatever the video's own orientation.
            // Landscape gets long side over short, so 1280x720 gives about 1.778; portrait gets
            // short over long, giving 0.5625. Equal sides give 1.
            double ratio = isLandscape() ? videoWidth > videoHeight ? (double) videoWidth / (double) videoHeight :
                    (double) videoHeight / (double) videoWidth :
                    videoWidth > videoHeight ? (double) videoHeight / (double) videoWidth :
                            (double) videoWidth / (double) videoHeight;
            // In portrait the new ratio is applied only when there is no cutout; otherwise the
            // previous ratio stays.
            if (!isLandscape() && DataCenter.getInstance().getPlayInfo().cutoutSize == 0) {
                setDesiredAspectRatio(ratio);
            }
            if (isLandscape()) {
                setDesiredAspectRatio(ratio);
            }
            VIULogger.water(3, "RTCRenderView", "Full setFixedSize, W: " + displayMetrics.widthPixels + ", H:" + displayMetrics.heightPixels);
            if (getHolder() != null) {
                // Full screen sizes the buffer to the display's pixel size rather than to the
                // fitted box.
                getHolder().setFixedSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
        } else {
            updateFixedSize();
        }
    }

    @Override
    public void updateWHVideoSize(int width, int height) {
        // Relative ratio gap against the last measured size. A 1920x1080 surface (1.778) and
        // 1280x960 video (1.333) differ by about 25%, over the 10% threshold. Before any measure
        // both fields are 0, so the surface ratio is NaN, the comparison is false and only a
        // cutout triggers the update.
        float surfaceRatio = (float) measuredWidth / measuredHeight;
        float videoRatio = (float) width / height;
        int cutoutSize = DataCenter.getInstance().getPlayInfo().cutoutSize;
        if (Math.abs(surfaceRatio - videoRatio) / surfaceRatio > 0.1F || cutoutSize != 0) {
            // The ratio is written directly and the layout request is made on the main thread,
            // where view layout requests belong; the next onMeasure then uses the video ratio.
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    aspectRatio = videoRatio;
                    requestLayout();
                }
            });
        }
    }
}
