/*
 * Copies the text typed into the key edit panel into the selected key mapping's display name,
 * keeps the key view in step and reports each edit to the editor's delegate.
 */
package gaming.menu.keymap.edit;

import android.text.Editable;
import android.text.TextWatcher;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.menu.keyedit.KeyBoardEditView;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.gaming.keyview.KeyEditableView;

public class KeyNameWatcher implements TextWatcher {
  public final KeyBoardEditView.EditPanel owner;

  public KeyNameWatcher(KeyBoardEditView.EditPanel owner, KeyBoardEditView keyboard) {
    this.owner = owner;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    KeyEditableView holder = owner.keyHolder;
    if (holder == null) {
      // No selected key, or no mapping behind it, means there is nothing to rename.
      return;
    }
    KeyMappingItem mapping = holder.get();
    if (mapping == null) {
      return;
    }
    // Both names are made non-null, so a null display and an empty field compare equal.
    String oldName = ExtFunctionsKt.nullToEmpty(mapping.display);
    String newName = ExtFunctionsKt.nullToEmpty(String.valueOf(s));
    boolean changed = !newName.equals(oldName);
    mapping.display = newName;
    owner.keyHolder.applyItem(mapping);
    // onChanged fires on every edit, but only a real change records the modify-name state and
    // passes the old name on; for example, retyping "A" over "A" does not.
    owner.editView.delegate.onChanged();
    if (changed) {
      mapping.addLocalStateModifyName();
      owner.editView.delegate.onKeyNameChanged(mapping, oldName);
    }
  }
}
