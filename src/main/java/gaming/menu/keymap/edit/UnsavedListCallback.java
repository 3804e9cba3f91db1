/*
 * Reloads the edit controller's gaming view with the loaded keys, passing false to reloadKeyItems,
 * unlike SavedListCallback and ResetListCallback.
 */
package gaming.menu.keymap.edit;

import app.gaming.keymapping.KeyMappingController;

import java.util.ArrayList;

public final class UnsavedListCallback implements KeyMappingController.KeysCallback {
  public final KeyMappingEditController owner;

  public UnsavedListCallback(KeyMappingEditController owner) {
    this.owner = owner;
  }

  @Override
  public final void onKeys(ArrayList keys) {
    this.owner.gamingView.reloadKeyItems(keys, false);
  }
}
