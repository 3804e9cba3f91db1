/*
 * Adds itself hidden to the InputView and picks the pad type once, from whether the session's
 * runtime request is a PC one. While attached it listens on the event bus. Each keyboard request
 * either hides everything, or shows this view with the matching pad, creating the pad on first use
 * and reusing it after.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.R;

import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.GameSession;
import gaming.touch.ActivityUtils;

/**
 * The simple keyboard layout: on a SIMPLE_KEYBOARD request it shows the cloud phone's local soft
 * keyboard (system IME, text to the phone) or the cloud PC's virtual key pad (VirtualButtons, key
 * presses to the PC; its hide key brings the last layout back); any other layout hides it.
 */
@SuppressLint("ViewConstructor")
public final class VirtualSimpleKeyBoardView extends FrameLayout {

    public enum PadType {
        LOCAL,
        VIRTUAL
    }

    public PadType padType = PadType.LOCAL;
    public MobileLocalSoftKeyboardView localKeyboardView;
    public View virtualPad;

    public VirtualSimpleKeyBoardView(InputView container) {
        super(container.getContext());
        setVisibility(GONE);
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GameSession session = ActivityUtils.getGameSession(container.getContext());
        // Without a session or runtime request the local keyboard is used.
        if (session != null && session.getRuntimeRequest() != null && session.getRuntimeRequest().pc) {
            padType = PadType.VIRTUAL;
        }
    }

    @Subscribe("on_apply_key_board_change")
    public void onKeyBoardChange(InputView.KeyBoardRequest request) {
        // The local keyboard is hidden along with this view, so it does not stay up under another
        // layout.
        if (!InputView.KeyBoardType.SIMPLE_KEYBOARD.equals(request.config.type)) {
            if (localKeyboardView != null) {
                localKeyboardView.hide();
            }
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (padType == PadType.LOCAL) {
            if (localKeyboardView == null) {
                localKeyboardView = new MobileLocalSoftKeyboardView(this);
            }
            // show is called on every simple-keyboard request, even when the view already exists.
            localKeyboardView.show(null);
        } else if (virtualPad == null) {
            virtualPad = LayoutInflater.from(getContext()).inflate(R.layout.gaming_view_virtual_keyboard, this, false);
            addView(virtualPad);
            // The hide key only posts a KeyBoardChangeEvent. This view hides when a request for
            // another layout comes back through onKeyBoardChange.
            findViewById(R.id.gaming_view_virtual_keyboard_hide).setOnClickListener(
                    v -> EventBusHolder.bus.post(new InputView.KeyBoardChangeEvent()));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so requests posted while detached are never seen.
        EventBusHolder.bus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBusHolder.bus.unregister(this);
        super.onDetachedFromWindow();
    }
}
