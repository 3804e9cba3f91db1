/*
 * Passes the keys loaded by the key mapping controller to the edit mode handler's applyKeyList.
 */
package gaming.menu.keymap.edit;

import app.gaming.keymapping.KeyMappingController;

import java.util.ArrayList;

public final class ReplaceListCallback implements KeyMappingController.KeysCallback {

  public final KeyEditModeHandler owner;

  public ReplaceListCallback(KeyEditModeHandler owner) {
    this.owner = owner;
  }

  @Override
  public final void onKeys(ArrayList keys) {
    this.owner.applyKeyList(keys);
  }
}
