/*
 * Ties a row of tagged child views to the session's input settings. setHandle must run before any
 * tap, because it stores the menu and session and installs this view as every child's click
 * listener. A tap on a mode child parses its tag into a KeyBoardType and derives the mouse type
 * from it. It then writes both into the session's setting loader, refreshes the selection and
 * posts a KeyBoardConfig on EventBusHolder.bus. The EDIT child instead hides the menu and the
 * ball, then posts a config with the current types and true as the third argument.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.android.cloudgame.gaming.Input.InputView;

import app.event.EventBusHolder;
import app.gaming.GameSession;
import app.mobile.menu.GamingMenu;

/**
 * The PC menu's input-mode row; each child's tag names a KeyBoardType (KEY_MOUSE, JOY_PAD). A tap
 * picks that mode for the input view; the child tagged EDIT opens the mode's keys in the key editor (the ball
 * hides meanwhile).
 * The prompt views (optional) explain the modes.
 */
public class MenuKeyBoardMouseMode extends LinearLayout implements View.OnClickListener {
    public GameSession session;
    public GamingMenu menu;
    /**
     * These defaults hold until a tap changes them, and updateModeView highlights from this field
     * alone.
     */
    public InputView.KeyBoardType keyBoardType = InputView.KeyBoardType.KEY_MOUSE;
    public InputView.MouseType mouseType = InputView.MouseType.TOUCH_MOUSE;
    public View keyPromptView;
    public View mousePromptView;

    public MenuKeyBoardMouseMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandle(GamingMenu menu) {
        this.menu = menu;
        session = menu.gamingSession;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void updateModeView() {
        for (int i = 0; i < getChildCount(); i++) {
            // A child is selected when its tag equals the constant's name, for example the tag
            // "JOY_PAD". A child with no tag never matches.
            getChildAt(i).setSelected(keyBoardType.name().equals(getChildAt(i).getTag()));
        }
    }

    @Override
    public void onClick(View v) {
        if ("EDIT".equals(v.getTag())) {
            menu.applyMenuVisibility(View.GONE);
            // Off the editor's bar while editing; edit mode's end (BallView.StateEvent) brings it back.
            menu.setBallShown(false);
            EventBusHolder.bus.post(new InputView.KeyBoardConfig(keyBoardType, mouseType, true));
            return;
        }
        // valueOf throws IllegalArgumentException for a tag that names no constant. A missing tag
        // becomes the string "null" and fails the same way, so every clickable child except EDIT
        // needs a valid tag.
        keyBoardType = InputView.KeyBoardType.valueOf(String.valueOf(v.getTag()));
        // Only JOY_PAD switches the touch mouse off (NONE); every other mode uses TOUCH_MOUSE.
        mouseType = keyBoardType == InputView.KeyBoardType.JOY_PAD ? InputView.MouseType.NONE : InputView.MouseType.TOUCH_MOUSE;
        session.getSettingLoader().keyBoardType = keyBoardType;
        session.getSettingLoader().mouseType = mouseType;
        updateModeView();
        EventBusHolder.bus.post(new InputView.KeyBoardConfig(keyBoardType, mouseType));
    }
}
