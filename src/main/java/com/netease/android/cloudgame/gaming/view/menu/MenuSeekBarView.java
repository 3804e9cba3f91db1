/*
 * bind chooses the setting by view id, loads its saved value into the bar, and only then attaches
 * the listener that matches it.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;

import app.mobile.menu.MouseSensitivityListener;
import app.mobile.menu.TransparencySeekListener;

/** A seek-bar row of the PC menu: key transparency (gaming_view_menu_opacity) or else mouse sensitivity, 0..100. */
public class MenuSeekBarView extends SeekBar {
    public MenuSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The range is fixed at 0 to 100, and SeekBar clamps any progress outside it.
        setMax(100);
    }

    public void bind(CommonSettingResponse settings) {
        boolean opacity = getId() == R.id.gaming_view_menu_opacity;
        // The old listener is removed while the progress is set, so loading a saved value is not
        // handled as a player's drag.
        setOnSeekBarChangeListener(null);
        setProgress(opacity ? settings.keyTransparency : settings.getMouseSensitivityProgress());
        setOnSeekBarChangeListener(opacity ? new TransparencySeekListener(this) : new MouseSensitivityListener(this));
    }
}
