/*
 * Full-size input layer for the mouse-only layout, visible only when a keyboard-change event asks
 * for that type. The first such event of any type binds the key-mapping runtime in IDLE status and
 * starts a key load whose result is ignored; getMouseView returns the view itself.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;

import app.gaming.GameSession;
import gaming.touch.ActivityUtils;
import app.event.EventBusHolder;
import app.event.Subscribe;

/**
 * 仅鼠标模式下使用的输入视图
 */
@SuppressLint("ViewConstructor")
public final class VirtualOnlyMouseView extends FrameLayout {

    /**
     * Guards the one-time bind and load; set before the calls, so later events skip them.
     */
    public boolean initialized = false;

    public VirtualOnlyMouseView(InputView container) {
        super(container.getContext());

        setBackgroundResource(R.drawable.gaming_hardware_bg);
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final View getMouseView() {
        return this;
    }

    @Subscribe("on_apply_key_board_change")
    public void onKeyBoardChange(InputView.KeyBoardRequest request) {
        setVisibility(InputView.KeyBoardType.ONLY_MOUSE.equals(request.config.type) ? VISIBLE : GONE);
        if (!initialized) {
            initialized = true;
            GameSession game = ActivityUtils.getGameSession(getContext());
            game.getKeyMappingController().bindRuntime(KeySelectorView.Status.IDLE, game);
            game.getKeyMappingController().loadKeys(list -> {});
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        EventBusHolder.bus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistered before the superclass detaches, the reverse of onAttachedToWindow.
        EventBusHolder.bus.unregister(this);

        super.onDetachedFromWindow();
    }
}
