/*
 * bind sets the checked state from the saved settings with the listener detached, then attaches
 * onToggle, so only the player's toggles are applied. onToggle looks the game session up from the
 * context on every toggle, then dispatches on the view id.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;

import app.event.EventBusHolder;
import app.gaming.GameSession;
import gaming.touch.ActivityUtils;

/**
 * A switch row of the PC menu; its view id names the setting: net-stat overlay, shake, background
 * hang-up, microphone. A toggle by the player is applied and saved.
 */
public class MenuSwitchView extends Switch {
    public MenuSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(CommonSettingResponse settings) {
        setOnCheckedChangeListener(null);
        // Only the net-stat and background hang-up switches are loaded here; the others keep
        // whatever state they already have.
        if (getId() == R.id.gaming_view_menu_net_stat) {
            setChecked(settings.showNetwork);
        } else if (getId() == R.id.gaming_view_menu_allow_halt) {
            setChecked(settings.allowHaltBackend);
        }
        setOnCheckedChangeListener((button, on) -> onToggle(on));
    }

    void onToggle(boolean on) {
        GameSession session = ActivityUtils.getGameSession(getContext());
        if (getId() == R.id.gaming_view_menu_net_stat) {
            // The setting is saved through the loader and then announced on the bus as a
            // NetStatusEvent.
            session.getSettingLoader().setShowNetwork(session, on, true);
            EventBusHolder.bus.post(new NotifyDialogView.NetStatusEvent(on));
        } else if (getId() == R.id.gaming_view_menu_allow_halt) {
            // The loader's cached last settings, when present, are kept in step with the value
            // saved under "allow_halt_backend".
            if (session.getSettingLoader().last != null) session.getSettingLoader().last.allowHaltBackend = on;
            session.getSettingLoader().saveValue(session, "allow_halt_backend", on);
        } else if (getId() == R.id.gaming_view_menu_audio_input) {
            session.setMicEnabled(on);
        } else {
            // Any other id falls through to the shake setting, so a new switch id needs its own
            // branch above this one.
            session.getSettingLoader().saveValue(session, "shake_enabled", on);
        }
    }
}
