/*
 * Keys callback that reloads a KeyEditPresenter's joypad view with the received list, passing
 * false as reloadKeyItems' second argument, unlike KeyMappingOverwriteListener.
 */
package gaming.menu.keymap.edit;

import app.gaming.keymapping.KeyMappingController;

import java.util.ArrayList;

public final class KeyMappingApplyListener implements KeyMappingController.KeysCallback {

    public final KeyEditPresenter delegate;

    public KeyMappingApplyListener(KeyEditPresenter delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onKeys(ArrayList keyMappingItems) {
        delegate.joyPadView.reloadKeyItems(keyMappingItems, false);
    }
}
