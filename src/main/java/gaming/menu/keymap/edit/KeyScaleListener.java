/*
 * Turns seek bar progress into a key scale of 1 to 10 for the selected key and shows that number
 * in the panel.
 */
package gaming.menu.keymap.edit;

import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.view.menu.keyedit.KeyBoardEditView;

public class KeyScaleListener implements SeekBar.OnSeekBarChangeListener {

  public final KeyBoardEditView.EditPanel owner;

  public KeyScaleListener(KeyBoardEditView.EditPanel owner, KeyBoardEditView editView) {
    this.owner = owner;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (owner.keyHolder == null) {
      return;
    }
    // Progress is divided by 10 and then clamped, so 0 gives 1, 55 gives 5 and 150 gives 10.
    int scale = Math.min(10, Math.max(1, progress / 10));
    owner.keyHolder.setScale(scale);
    // This runs whether or not the change came from the user, so setting the progress in code also
    // marks the mapping changed.
    owner.editView.delegate.onChanged();
    TextView text = owner.scaleText;
    if (text != null) {
      text.setText(String.valueOf(scale));
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
