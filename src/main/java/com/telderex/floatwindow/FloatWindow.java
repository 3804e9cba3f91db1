/*
 * Adds a view to the activity's decor view as a top-start child and moves it by translation to x
 * and y. The Builder writes straight into one FloatWindow. build wires the tag, the click listener
 * and, for movable types, the Drag handler. show attaches the view on first use, hide only makes
 * it GONE, and dismiss detaches it; each tells the ViewStateListener.
 */
package com.telderex.floatwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * Float windows over an activity's content: FloatWindow.with(activity).setView(..)...build().
 * With a move type other than 1 the view can be dragged; it then reports positions to the
 * ViewStateListener.
 */
public class FloatWindow implements IFloatWindow {
    private final Activity activity;
    private View view;
    private Object tag;
    /**
     * width and height go straight into the layout params, so WRAP_CONTENT or MATCH_PARENT also
     * work; unset, they are 0. x and y are pixel offsets from the decor's top-left corner.
     * moveType 1 means fixed.
     */
    private int width, height, x, y, moveType = 1;
    private View.OnClickListener clickListener;
    private ViewStateListener stateListener;
    private boolean showing;

    private FloatWindow(Activity activity) {
        this.activity = activity;
    }

    public static Builder with(Activity activity) {
        return new Builder(new FloatWindow(activity));
    }

    public static class Builder {
        private final FloatWindow w;

        Builder(FloatWindow w) {
            this.w = w;
        }

        public Builder setView(View view) { w.view = view; return this; }

        public Builder setTag(Object tag) { w.tag = tag; return this; }

        public Builder setWidth(int width) { w.width = width; return this; }

        public Builder setHeight(int height) { w.height = height; return this; }

        public Builder setX(int x) { w.x = x; return this; }

        public Builder setY(int y) { w.y = y; return this; }

        public Builder setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) { w.moveType = moveType; return this; }

        public Builder setMoveStyle(long duration, Interpolator interpolator) { return this; }

        public Builder setOnClickListener(View.OnClickListener listener) { w.clickListener = listener; return this; }

        public Builder setViewStateListener(ViewStateListener listener) { w.stateListener = listener; return this; }

        public IFloatWindow build() {
            // setView must come before build. The tag and click listener are set on the view here,
            // so a missing view throws a NullPointerException.
            w.view.setTag(w.tag);
            w.view.setOnClickListener(w.clickListener);
            // The drag handler is installed only for movable types; with type 1 the view handles
            // clicks only.
            if (w.moveType != 1) w.view.setOnTouchListener(w.new Drag());
            return w;
        }
    }

    private class Drag implements View.OnTouchListener {
        float downX, downY;
        int startX, startY;
        boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false on down leaves the gesture to the view, so a tap still
                    // reaches the click listener. The finger's start point and the window position
                    // are saved for the moves that follow.
                    downX = e.getRawX(); downY = e.getRawY(); startX = x; startY = y; moved = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (e.getRawX() - downX), dy = (int) (e.getRawY() - downY);
                    // The slop is 10 px in total. A move of 6 right and 3 down (9) is still a tap,
                    // while 6 and 4 (10) starts a drag.
                    if (!moved && Math.abs(dx) + Math.abs(dy) < 10) return false;
                    // onMoveAnimStart fires once per drag, on the first move past the slop.
                    if (!moved && stateListener != null) stateListener.onMoveAnimStart();
                    moved = true;
                    // The new position is the saved start plus the finger's total travel: a drag
                    // of 50 from x 100 puts x at 150. The listener hears two updates per move, the
                    // first with the new x and the old y.
                    updateX(startX + dx);
                    updateY(startY + dy);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (moved && stateListener != null) stateListener.onMoveAnimEnd();
                    // After a drag the up event is consumed, so no click fires. A tap returns
                    // false, and the view performs its click.
                    return moved;
                default:
                    return false;
            }
        }
    }

    @Override
    public void show() {
        // A second show while showing does nothing, so onShow fires once per visible period.
        if (showing) return;
        // The view is added only when it has no parent. After hide it is still attached and is
        // just made visible again; after dismiss it is added anew.
        if (view.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.START);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, lp);
        }
        view.setVisibility(View.VISIBLE);
        place();
        showing = true;
        if (stateListener != null) stateListener.onShow();
    }

    @Override
    public void hide() {
        view.setVisibility(View.GONE);
        showing = false;
        if (stateListener != null) stateListener.onHide();
    }

    @Override
    public void dismiss() {
        // The view is removed from whatever parent holds it. A repeated call finds no parent but
        // still calls onDismiss again.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        showing = false;
        if (stateListener != null) stateListener.onDismiss();
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public void updateX(int x) {
        // The view moves by translation only, with no relayout. This also works while it is
        // hidden, because place just stores the offsets on the view.
        this.x = x;
        place();
        if (stateListener != null) stateListener.onPositionUpdate(this.x, y);
    }

    @Override
    public void updateY(int y) {
        this.y = y;
        place();
        if (stateListener != null) stateListener.onPositionUpdate(x, this.y);
    }

    private void place() {
        view.setTranslationX(x);
        view.setTranslationY(y);
    }
}
