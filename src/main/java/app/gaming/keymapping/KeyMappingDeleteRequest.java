/*
 * Sends an HTTP DELETE to the given URL and, on success, removes the mapping with mappingId from
 * the matching cached set in KeyMappingManager: the keyboard set when status is KEYBOARD, the
 * gamepad set otherwise. The callback then receives that cached set. On failure only a toast is
 * shown and the callback is never invoked. The constructor installs both listeners but does not
 * enqueue the request.
 */
package app.gaming.keymapping;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.network.SimpleHttp;

import common.ui.ToastUtils;

// Deletes a key mapping on the server and removes it from the manager's cached mappings
public class KeyMappingDeleteRequest extends SimpleHttp.DeleteRequest<SimpleHttp.Response> {
    public final KeyMappingManager manager;
    public final String mappingId;
    public final KeySelectorView.Status status;
    public final KeyMappingController.LoadCallback callback;

    public KeyMappingDeleteRequest(KeyMappingManager manager, String url,
                                   KeySelectorView.Status status, String mappingId,
                                   KeyMappingController.LoadCallback callback) {
        super(url);
        this.manager = manager;
        this.status = status;
        this.mappingId = mappingId;
        this.callback = callback;

        // Since failure only shows a toast, callers waiting on callback get no result for a failed
        // delete.
        this.failListener = (code, msg) ->
                ToastUtils.showToast(R.string.gaming_key_mapping_delete_fail);
        this.successListener = response -> {
            KeyMappingResponse.AllKeyMappingResponse mapping;
            // Any status other than KEYBOARD, including null, falls to the gamepad branch.
            if (KeySelectorView.Status.KEYBOARD.equals(status)) {
                if (manager.keyboardMapping != null)
                    manager.keyboardMapping.delete(mappingId);
                mapping = manager.keyboardMapping;
            } else {
                // The null check skips the delete when the gamepad set was never fetched, instead
                // of throwing.
                if (manager.gamePadMapping != null)
                    manager.gamePadMapping.delete(mappingId);
                mapping = manager.gamePadMapping;
            }
            // mapping is null when the matching set was never fetched, and the callback receives
            // null in that case.
            callback.onResult(mapping);
        };
    }
}
