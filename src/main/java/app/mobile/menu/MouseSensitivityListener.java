/*
 * Saves the PC mouse sensitivity when the user releases the seek bar; moving the bar while
 * dragging changes nothing.
 */
package app.mobile.menu;

import android.content.Context;
import android.widget.SeekBar;

import com.netease.android.cloudgame.gaming.view.menu.MenuSeekBarView;

import app.gaming.GameSession;
import gaming.ui.SettingLoader;
import gaming.touch.ActivityUtils;
import gaming.touch.LayoutUtils;

public class MouseSensitivityListener implements SeekBar.OnSeekBarChangeListener {

  public MouseSensitivityListener(MenuSeekBarView seekbar) {
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    Context context = seekBar.getContext();
    if (context == null) {
      // Without a context no game session can be looked up, so nothing is saved.
      return;
    }
    GameSession session = ActivityUtils.getGameSession(context);
    SettingLoader tracker = session.getSettingLoader();
    int progress = seekBar.getProgress();
    tracker.last.setMouseSensitivity(progress);
    // The saved value and the global LayoutUtils value are both read back through the getter
    // rather than taken from the raw progress, so they follow whatever the setter stored.
    tracker.saveValue(session, "pc_mouse_sensitivity", tracker.last.getMouseSensitivity());
    LayoutUtils.mouseSensitivity = tracker.last.getMouseSensitivity();
  }
}
