/*
 * Reloads the presenter's joypad view with the keys from a default-key reset, passing true as the
 * reloadKeyItems flag.
 */
package gaming.menu.keymap.edit;

import app.gaming.keymapping.KeyMappingController;

import java.util.ArrayList;

public final class ResetListCallback implements KeyMappingController.KeysCallback {

  public final KeyEditPresenter owner;

  public ResetListCallback(KeyEditPresenter owner) {
    this.owner = owner;
  }

  @Override
  public final void onKeys(ArrayList keys) {
    this.owner.joyPadView.reloadKeyItems(keys, true);
  }
}
