/*
 * Controls on-screen key transparency: every progress change posts a joypad alpha event so the
 * keys fade live, and releasing the bar posts the final alpha and stores and saves the value.
 */
package app.mobile.menu;

import android.content.Context;
import android.widget.SeekBar;

import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.gaming.view.menu.MenuSeekBarView;

import app.gaming.GameSession;
import gaming.ui.SettingLoader;
import gaming.touch.ActivityUtils;
import app.event.EventBusHolder;

public class TransparencySeekListener implements SeekBar.OnSeekBarChangeListener {

  public TransparencySeekListener(MenuSeekBarView seekbar) {
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    // progress2Alpha turns the bar progress into the alpha value that the event carries.
    EventBusHolder.bus.post(new InputView.JoyPadAlphaEvent(CommonSettingResponse.progress2Alpha(i)));
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    Context context = seekBar.getContext();
    if (context == null) {
      // Without a context no session can be found, so nothing is posted or saved.
      return;
    }
    GameSession session = ActivityUtils.getGameSession(context);
    // The final alpha is posted again before saving, so the keys match the position where the bar
    // was released.
    EventBusHolder.bus.post(new InputView.JoyPadAlphaEvent(CommonSettingResponse.progress2Alpha(seekBar.getProgress())));
    SettingLoader tracker = session.getSettingLoader();
    int progress = seekBar.getProgress();
    tracker.last.keyTransparency = progress;
    // The raw progress, not the alpha, is what is kept in memory and saved under
    // "pc_key_transparency".
    tracker.saveValue(session, "pc_key_transparency", progress);
  }
}
