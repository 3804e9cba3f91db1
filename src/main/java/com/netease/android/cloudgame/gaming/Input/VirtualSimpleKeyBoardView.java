package com.netease.android.cloudgame.gaming.Input;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.event.EventBusHolder;
import app.event.Subscribe;

/**
 * The simple keyboard layout: on a SIMPLE_KEYBOARD request it shows the local soft keyboard
 * (system IME, text to the cloud phone); any other layout hides it.
 */
@SuppressLint("ViewConstructor")
public final class VirtualSimpleKeyBoardView extends FrameLayout {

    public enum PadType {
        LOCAL,
        VIRTUAL
    }

    public PadType padType = PadType.LOCAL;
    public MobileLocalSoftKeyboardView localKeyboardView;

    public VirtualSimpleKeyBoardView(InputView container) {
        super(container.getContext());
        setVisibility(GONE);
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Subscribe("on_apply_key_board_change")
    public void onKeyBoardChange(InputView.KeyBoardRequest request) {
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
            localKeyboardView.show(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusHolder.bus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBusHolder.bus.unregister(this);
        super.onDetachedFromWindow();
    }
}
