/*
 * Turns raw touch events into window moves or a click. ACTION_DOWN records the start point,
 * ACTION_MOVE moves the GameFloatWindow once the finger has gone far enough, and ACTION_UP reports
 * a click only if no drag started. Raw screen coordinates are used because the view moves together
 * with the window.
 */
package com.telderex.micro.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telderex.micro.swindow.GameFloatWindow;

/** Transparent layer over the small window: a drag moves the window, a tap opens the game screen. */
public class InterceptView extends View {
    private GameFloatWindow window;
    private float lastX, lastY;
    private boolean moved;

    public InterceptView(Context context) {
        super(context);
    }

    public InterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWindow(GameFloatWindow window) {
        this.window = window;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Without a window the view declines the gesture, so the touches pass on.
        if (window == null) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getRawX();
                lastY = e.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (e.getRawX() - lastX), dy = (int) (e.getRawY() - lastY);
                // A drag starts after more than 10 px in x plus y. From (100, 100) to (106, 106)
                // is 12, so the window moves by (6, 6), and every later move follows.
                if (moved || Math.abs(dx) + Math.abs(dy) > 10) {
                    moved = true;
                    window.moveBy(dx, dy);
                    lastX = e.getRawX();
                    lastY = e.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && window.listener != null) window.listener.onClick(window);
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming here.
        return true;
    }
}
