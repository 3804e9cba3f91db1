/*
 * Applies the state chosen in the key edit panel's spinner to the selected key mapping. Keys that
 * support send-in-order switch between default and send-in-order, and keys that support half
 * screen get state 0, 16 or 32 once the delegate agrees to the switch. Any real change is
 * recorded, applied to the key view and reported to the delegate.
 */
package gaming.menu.keymap.edit;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.menu.keyedit.KeyBoardEditView;

import app.gaming.keyview.KeyEditableView;
import gaming.touch.ActivityUtils;

import common.util.DensityUtil;

public class KeyStateSpinnerListener implements AdapterView.OnItemSelectedListener {
  public final KeyBoardEditView.EditPanel owner;

  public KeyStateSpinnerListener(KeyBoardEditView.EditPanel owner, KeyBoardEditView editView) {
    this.owner = owner;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    KeyEditableView holder = owner.keyHolder;
    if (holder == null || holder.get() == null) {
      return;
    }
    // A selection made while the spinner is hidden is ignored.
    if (owner.spinner.getVisibility() == View.GONE) {
      return;
    }
    KeyMappingItem mapping = owner.keyHolder.get();
    int oldState = mapping.state;
    if (ActivityUtils.supportsSendInOrder(mapping)) {
      if (position == 0) {
        mapping.setStateDefault();
      } else {
        mapping.setSendInOrder();
      }
    } else if (ActivityUtils.supportsHalfScreen(mapping)) {
      // position 1 selects the left half (16), position 2 the right half (32)
      int newState;
      if (position == 1) {
        newState = 16;
      } else if (position == 2) {
        newState = 32;
      } else {
        newState = 0;
      }
      // Only a move to a different half asks the delegate; position 0, or the half the key already
      // has, needs no check.
      if (owner.editView.delegate != null && oldState != newState && (position == 1 || position == 2)) {
        boolean isLeft = position == 1;
        // On refusal the spinner goes back to the key's current half and a toast names the side
        // that failed, leaving the mapping as it was.
        if (!owner.editView.delegate.onShouldSwitch(isLeft)) {
          int previous = owner.getHalfScreenState(mapping);
          owner.spinner.setSelection(previous);
          Resources resources = owner.editView.getResources();
          String direction = resources.getString(isLeft ? R.string.common_left : R.string.common_right);
          DensityUtil.showToast(resources.getString(R.string.gaming_set_half_screen_fail, direction));
          return;
        }
      }
      mapping.state = newState;
    }
    // Keys that support neither mode keep their state, so nothing is recorded for them.
    if (oldState != mapping.state) {
      mapping.addLocalStateModifyState();
      owner.keyHolder.applyItem(mapping);
      owner.editView.delegate.onChanged();
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
