/*
 * Keys callback used by KeyMappingEditController.onReset: the default keys it receives are loaded
 * into that controller's view, passing true to reloadKeyItems.
 */
package gaming.menu.keymap.edit;

import app.gaming.keymapping.KeyMappingController;

import java.util.ArrayList;

public final class KeyMappingResetListener implements KeyMappingController.KeysCallback {

    public final KeyMappingEditController delegate;

    public KeyMappingResetListener(KeyMappingEditController delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onKeys(ArrayList keyMappingItems) {
        delegate.gamingView.reloadKeyItems(keyMappingItems, true);
    }
}
