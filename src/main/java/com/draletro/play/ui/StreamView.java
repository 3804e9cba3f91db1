/*
 * A SurfaceView that shows the stream at a target aspect ratio, passes key events to
 * InputCallbacks before the IME sees them, and keeps the TouchDispatcher sized to the drawn area.
 * desiredAspectRatio is the shared state: setDesiredAspectRatio, resize, updateScaleType,
 * setDefaultSurfaceViewSize and updateWHVideoSize write it, and onMeasure reads it to fit the
 * largest box of that ratio into the parent. When DataCenter reports a display cutout, onMeasure
 * narrows the view in landscape or gives it a top margin in portrait. Each nonzero size it
 * computes is pushed to the TouchDispatcher, so touch mapping follows the visible area.
 */
package com.draletro.play.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.adapter.contract.StreamSurface;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.input.TouchDispatcher;
import com.draletro.core.utils.ScreenUtils;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.utils.AppExecutors;

public class StreamView extends SurfaceView implements StreamSurface {
    private static final String TAG = "StreamView";
    /**
     * A value of 0 means no ratio has been set yet, and onMeasure then falls back to SurfaceView's
     * own measuring.
     */
    private double desiredAspectRatio;
    private InputCallbacks inputCallbacks;
    private TouchDispatcher mTouchDispatcher;
    /**
     * Last width and height set by onMeasure; updateWHVideoSize compares their ratio with the
     * incoming video ratio.
     */
    private int mMeasuredW;
    private int mMeasuredH;

    /**
     * Absolute tolerance of 0.01, so 1.777 and 1.78 count as equal and resize does nothing for
     * them.
     */
    private static boolean equalOfDouble(double a, double b) {
        return Math.abs(a - b) < 0.01;
    }

    /**
     * In portrait the video dimensions are swapped: 1920x1080 gives 1920/1080 ≈ 1.778 in landscape
     * and 1080/1920 = 0.5625 in portrait.
     */
    private double getDefaultRatio() {
        double videoWidth = isLandscape() ? DataCenter.getInstance().getDisplayConfig().videoWidth : DataCenter.getInstance().getDisplayConfig().videoHeight;
        double videoHeight = isLandscape() ? DataCenter.getInstance().getDisplayConfig().videoHeight : DataCenter.getInstance().getDisplayConfig().videoWidth;
        return videoWidth / videoHeight;
    }

    /**
     * Height of the largest box with the given ratio that fits the current view. For a 2400x1080
     * view and ratio 1.778, 2400 > 1080 × 1.778 ≈ 1920, so the result is the full 1080.
     */
    private int getTargetViewHeight(final StreamView streamView, double steam0) {
        if (streamView == null) {
            return -1;
        }
        int realViewWidth = streamView.getWidth();
        int realViewHeight = streamView.getHeight();
        return realViewWidth > realViewHeight * steam0 ? realViewHeight : (int) (realViewWidth / steam0);
    }

    /**
     * Width counterpart of getTargetViewHeight: in the same 2400x1080 example it returns
     * (int)(1080 × 1.778) = 1920.
     */
    private int getTargetViewWidth(final StreamView streamView, double stream) {
        if (streamView == null) {
            return -1;
        }
        int realViewWidth = streamView.getWidth();
        int realViewHeight = streamView.getHeight();
        return realViewWidth > realViewHeight * stream ? (int) (realViewHeight * stream) : realViewWidth;
    }

    private static boolean isLandscape() {
        return DataCenter.getInstance().getDisplayConfig().orientation == PlayOrientation.LANDSCAPE;
    }

    public StreamView(Context context) {
        super(context);
    }

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StreamView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public View getDecorView() {
        return this;
    }

    @Override
    public void init() {
        // Taking focus in touch mode lets hardware key events reach onKeyPreIme; on API 26 and
        // later the default focus highlight is also turned off.
        setFocusableInTouchMode(true);
        setZOrderMediaOverlay(true);
        setFocusable(true);
        requestFocus();
        if (Build.VERSION.SDK_INT >= 26) {
            setFocusable(true);
            setDefaultFocusHighlightEnabled(false);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Down and up events go to the callbacks before the IME, and a true return consumes them;
        // other actions, or events the callbacks decline, fall through to super.
        if (inputCallbacks != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (inputCallbacks.handleKeyDown(event)) {
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (inputCallbacks.handleKeyUp(event)) {
                    return true;
                }
            }

        }
        return super.onKeyPreIme(keyCode, event);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (desiredAspectRatio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            VIULogger.water(Log.DEBUG, TAG, "StreamView onMeasure");

            // Get the size of our container
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int topMargin = DataCenter.getInstance().getDisplayConfig().cutoutSize;
            VIULogger.water(Log.DEBUG, TAG, "widthSize: " + widthSize + " heightSize: " + heightSize + " cutoutSize: " + topMargin);

            // Compute the largest width and height that will still
            // maintain our aspect ratio.
            int measuredWidth, measuredHeight;

            // The container is wider than the ratio allows, so height is the limit; otherwise
            // width is.
            if (((double) widthSize) > (desiredAspectRatio * heightSize)) {
                if (isLandscape() || topMargin == 0) {
                    // Limited by window height
                    measuredHeight = heightSize;
                    measuredWidth = (int) ((double) heightSize * desiredAspectRatio);
                    VIULogger.water(Log.DEBUG, TAG, "BranchA1 measuredWidth: " + measuredWidth + " measuredHeight: " + measuredHeight);
                } else {//portrait 适配刘海屏
                    measuredWidth = widthSize;
                    // widthSize divided by the container's own ratio is about heightSize, so this
                    // branch fills the width and takes the full height minus the cutout, e.g.
                    // 1080x2340 with cutout 80 gives 1080x2260.
                    measuredHeight = (int) (measuredWidth / ((float) widthSize / heightSize)) - topMargin;
                    VIULogger.water(Log.DEBUG, TAG, "BranchA2 measuredWidth: " + measuredWidth + " measuredHeight: " + measuredHeight);
                }
            } else {
                if (isLandscape() || topMargin == 0) {
                    // Limited by window width
                    measuredWidth = widthSize;
                    measuredHeight = (int) (measuredWidth / desiredAspectRatio);
                    VIULogger.water(Log.DEBUG, TAG, "BranchB1 measuredWidth: " + measuredWidth + " measuredHeight: " + measuredHeight);
                } else {//portrait 适配刘海屏
                    measuredWidth = widthSize;
                    measuredHeight = (int) (measuredWidth / desiredAspectRatio);
                    // About the full height minus twice the cutout. With 1080x2340, cutout 80 and
                    // ratio 0.5: the ratio height is 2160 and tmp is 2180, so 2160 ≤ 2180 and the
                    // height becomes 2180.
                    int tmp = (int) (measuredWidth / ((float) widthSize / heightSize)) - (topMargin * 2);
                    if (measuredHeight <= tmp || !(Math.abs(((float) widthSize / heightSize) - desiredAspectRatio) > 0.01f)) {
                        measuredHeight = tmp;
                    }
                    VIULogger.water(Log.DEBUG, TAG, "BranchB2 measuredWidth: " + measuredWidth + " measuredHeight: " + measuredHeight);
                }
            }
            // In landscape the cutout is taken twice off the width, the height stays full and the
            // margin is reset to 0; in portrait the cutout size becomes the top margin. Both cases
            // require MarginLayoutParams, or the cast throws.
            if (topMargin != 0) {
                if (isLandscape()) {
                    measuredWidth = (int) (heightSize * ((float) widthSize / heightSize)) - (topMargin * 2);
                    VIULogger.water(Log.DEBUG, TAG, "isLandscape measuredWidth: " + measuredWidth + " measuredHeight: " + heightSize + " topMargin: " + 0);
                    topMargin = 0;
                    measuredHeight = heightSize;
                } else {
                    VIULogger.water(Log.DEBUG, TAG, "isPortrait measuredWidth: " + measuredWidth + " measuredHeight: " + measuredHeight + " topMargin: " + topMargin);
                }
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
                lp.topMargin = topMargin;
                setLayoutParams(lp);
            }
            // A zero size is never sent to the TouchDispatcher.
            if (measuredHeight != 0 && measuredWidth != 0) {
                if (mTouchDispatcher != null) {
                    mTouchDispatcher.updateViewSize(measuredWidth, measuredHeight);
                }
            }
            VIULogger.water(Log.DEBUG, TAG, "onMeasure: w:" + measuredWidth + ", h: " + measuredHeight);
            mMeasuredW = measuredWidth;
            mMeasuredH = measuredHeight;
            // Set dimensions
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }


    /**
     * Fits width x height to the current desiredAspectRatio and sets the measured size directly,
     * without updating the TouchDispatcher.
     */
    public void resize(double newAspectRatio, int width, int height) {
        int measuredWidth, measuredHeight;
        if (((double) width) > (desiredAspectRatio * height)) {
            // Limited by window height
            measuredHeight = height;
            measuredWidth = (int) ((double) height * desiredAspectRatio);
        } else {
            // Limited by window width
            measuredWidth = width;
            measuredHeight = (int) (measuredWidth / desiredAspectRatio);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * The new ratio is width/height in landscape and height/width in portrait. It is applied only
     * when it differs by 0.01 or more; then landscape keeps the measured height and derives the
     * width, and portrait does the reverse. For example, a measured height of 1080 with 1280x720
     * gives a width of 1920.
     */
    public void resize(int width, int height) {
        VIULogger.water(Log.DEBUG, TAG, "resize: w: " + width + ", h: " + height);
        double newAspectRatio;
        if (isLandscape()) {
            newAspectRatio = (double) width / height;
        } else {
            newAspectRatio = (double) height / width;
        }
        if (!equalOfDouble(newAspectRatio, desiredAspectRatio)) {
            desiredAspectRatio = newAspectRatio;
            int measuredWidth, measuredHeight;
            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredHeight();
            if (isLandscape()) {
                measuredWidth = (int) (measuredHeight * desiredAspectRatio);
            } else {
                measuredHeight = (int) (measuredWidth / desiredAspectRatio);
            }
            if (measuredHeight != 0 && measuredWidth != 0) {
                if (mTouchDispatcher != null) {
                    mTouchDispatcher.updateViewSize(measuredWidth, measuredHeight);
                }
            }
            VIULogger.water(Log.DEBUG, TAG, "resize measure: w: " + measuredWidth + ", h: " + measuredHeight);
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    /**
     * Resets the ratio to the video's ratio and fixes the surface buffer to the fitted box. In
     * portrait the height result is passed as the buffer width, matching the swapped dimensions of
     * getDefaultRatio.
     */
    public void setDefaultSurfaceViewSize() {
        double defaultRatio = getDefaultRatio();
        setDesiredAspectRatio(defaultRatio);
        if (getHolder() != null) {
            if (isLandscape()) {
                getHolder().setFixedSize(getTargetViewWidth(this, desiredAspectRatio), getTargetViewHeight(this, desiredAspectRatio));
            } else {
                getHolder().setFixedSize(getTargetViewHeight(this, desiredAspectRatio), getTargetViewWidth(this, desiredAspectRatio));
            }
        }
    }

    @Override
    public void setDesiredAspectRatio(double aspectRatio) {
        VIULogger.water(Log.DEBUG, TAG, "setDesiredAspectRatio: " + aspectRatio);
        desiredAspectRatio = aspectRatio;
    }

    @Override
    public void setInputCallbacks(InputCallbacks callbacks) {
        inputCallbacks = callbacks;
    }

    @Override
    public void setTouchEventDispatcher(TouchDispatcher dispatcher) {
        this.mTouchDispatcher = dispatcher;
    }

    @Override
    public void updateScaleType(boolean isFullScreen, int width, int height) {
        // Full screen uses the larger/smaller ratio in landscape and smaller/larger in portrait.
        // Portrait keeps the previous ratio when a cutout exists, and the buffer always takes the
        // display's pixel size.
        if (isFullScreen) {
            DisplayMetrics dm = ScreenUtils.getDisplayMetrics();
            if (isLandscape()) {
                double ratio = width > height ? (double) width / height : (double) height / width;
                setDesiredAspectRatio(ratio);
            } else {
                double ratio = width > height ? (double) height / width : (double) width / height;
                if (DataCenter.getInstance().getDisplayConfig().cutoutSize == 0) {
                    setDesiredAspectRatio(ratio);
                }
            }
            VIULogger.water(Log.DEBUG, TAG, "Full setFixedSize, W: " + dm.widthPixels + ", H:" + dm.heightPixels);
            if (getHolder() != null) {
                getHolder().setFixedSize(dm.widthPixels, dm.heightPixels);
            }
        } else {
            setDefaultSurfaceViewSize();
        }
    }

    @Override
    public void updateWHVideoSize(int width, int height) {
        // Before the first onMeasure both stored sizes are 0, so viewRatio is NaN and the test
        // below is false; only a nonzero cutout then triggers the update.
        float viewRatio = (float) mMeasuredW / (float) mMeasuredH;
        float videoRatio = (float) width / (float) height;
        int topMargin = DataCenter.getInstance().getDisplayConfig().cutoutSize;
        // A relative gap above 10% triggers relayout; for example, a 1.778 view and 1.25 video
        // give 0.528 / 1.778 ≈ 0.30.
        if (Math.abs(viewRatio - videoRatio) / viewRatio > 0.1f || topMargin != 0) {
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    // Run on the main thread, where requestLayout reruns onMeasure with the
                    // video's width/height ratio.
                    desiredAspectRatio = videoRatio;
                    requestLayout();
                }
            });
        }
    }
}
