/*
 * Turns a button declared in a layout into an on-screen keyboard key. Attributes read at
 * construction give the key code, name and state, and say whether the text follows capitalisation
 * changes. When both the code and the name are set, the view is its own touch listener and
 * forwards press and release to the game session. Installing a click listener removes that touch
 * handling. Buttons with the capital flag are registered on the event bus only while attached to a
 * window, and they rewrite their text case on each CapitalChange event unless it repeats the
 * cached state.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.netease.android.cloudgame.gaming.R;

import app.gaming.GameSession;
import gaming.touch.ActivityUtils;
import gaming.touch.LayoutUtils;
import app.event.EventBusHolder;
import app.event.Subscribe;

@SuppressLint({"ClickableViewAccessibility"})
public final class VirtualButton extends AppCompatButton implements View.OnTouchListener {

    // Resolved from the context at construction; when it is null, onTouch declines every event.
    public final GameSession keyDispatcher;
    public final int keyCode;
    public final String keyName;
    // Handed to the keyboard helper on key-down; unlike the other attributes it is not final, so
    // it can be changed after inflation.
    public int keyState;
    public final boolean capital;

    // cache for capital state
    public CapitalState capitalState;

    public VirtualButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VirtualButton);
        capital = a.getBoolean(R.styleable.VirtualButton_VirtualCapital, false);
        keyCode = a.getInteger(R.styleable.VirtualButton_VirtualKeyCode, 0);
        keyName = a.getString(R.styleable.VirtualButton_VirtualKeyName);
        keyState = a.getInteger(R.styleable.VirtualButton_VirtualKeyState, 0);
        a.recycle();

        keyDispatcher = ActivityUtils.getGameSession(context);
        // Touch forwarding is wired only for a usable key; otherwise the button stays a plain
        // clickable view.
        if (keyCode != 0 && !TextUtils.isEmpty(keyName)) {
            super.setOnTouchListener(this);
        }
        setClickable(true);
    }

    @Override
    public final void setOnClickListener(OnClickListener listener) {
        // Setting a click listener drops the key touch handling, so the button acts either as a
        // key or as a click target. The listener is wrapped so that feedback runs before it, and
        // passing null clears both.
        super.setOnTouchListener(null);
        super.setOnClickListener(listener != null ? v -> {
            LayoutUtils.performFeedback(v);
            listener.onClick(v);
        } : null);
    }

    @Subscribe("CapitalChange")
    public final void on(CapitalState event) {
        // Events that carry the cached capital value are ignored because CapitalState compares by
        // that flag only; for example, two events with capital true change the text once.
        if (capitalState != null && capitalState.equals(event)) {
            return;
        }

        capitalState = event;
        CharSequence text = getText();
        if (text == null) {
            return;
        }

        String value = String.valueOf(text);
        this.setText(event.capital ? value.toUpperCase() : value.toLowerCase());
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (capital) {
            EventBusHolder.instance.register(this);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Mirrors the registration in onAttachedToWindow; capital is final, so a registered button
        // is always unregistered here.
        if (capital) {
            EventBusHolder.instance.unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (keyDispatcher == null || keyCode == 0 || TextUtils.isEmpty(keyName)) {
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            // ACTION_DOWN presses the key through the shared keyboard helper, marks the view
            // selected for its pressed look, and gives feedback.
            case 0:
                LayoutUtils.keyboard.keyDown(keyCode, keyName, keyState, keyDispatcher);
                v.setSelected(true);
                LayoutUtils.performFeedback(v);
                return true;

            // ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE all release the key, so a cancelled
            // gesture does not leave it held; performClick is fired for each of these endings.
            case 1:
            case 3:
            case 4:
                keyDispatcher.sendInput(105, keyCode, keyName, LayoutUtils.keyboard.releaseState);
                v.setSelected(false);
                v.performClick();
                return true;

            // ACTION_MOVE is consumed with no effect, so the gesture stays with this view until it
            // ends.
            case 2:
                return true;
        }
        return false;
    }

    // Payload of CapitalChange events; equality by the capital flag lets the handler skip
    // unchanged states.
    public static final class CapitalState {
        public final boolean capital;

        public CapitalState(boolean b) {
            this.capital = b;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            return obj instanceof CapitalState && this.capital == ((CapitalState) obj).capital;
        }
    }
}
