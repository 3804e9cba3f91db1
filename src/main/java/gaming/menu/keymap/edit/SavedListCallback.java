/*
 * Reloads the edit mode handler's gaming view with the loaded keys, passing true to reloadKeyItems
 * as ResetListCallback does.
 */
package gaming.menu.keymap.edit;

import app.gaming.keymapping.KeyMappingController;

import java.util.ArrayList;

public final class SavedListCallback implements KeyMappingController.KeysCallback {
  public final KeyEditModeHandler owner;

  public SavedListCallback(KeyEditModeHandler owner) {
    this.owner = owner;
  }

  @Override
  public final void onKeys(ArrayList keys) {
    this.owner.gamingView.reloadKeyItems(keys, true);
  }
}
