/*
 * Keys callback that reloads a KeyEditPresenter's joypad view with the received list, passing true
 * as reloadKeyItems' second argument, unlike KeyMappingApplyListener.
 */
package gaming.menu.keymap.edit;

import app.gaming.keymapping.KeyMappingController;

import java.util.ArrayList;

public final class KeyMappingOverwriteListener implements KeyMappingController.KeysCallback {

    public final KeyEditPresenter delegate;

    public KeyMappingOverwriteListener(KeyEditPresenter delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onKeys(ArrayList keyMappingItems) {
        delegate.joyPadView.reloadKeyItems(keyMappingItems, true);
    }
}
