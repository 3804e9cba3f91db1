/*
 * Keeps one cached AllKeyMappingResponse per input type, keyboard and gamepad. fetchKeyMappings
 * fills the cache from a GET and reuses it afterwards, so the network is used only while the
 * matching entry is null. loadSelectedKeys builds on fetchKeyMappings to pass on the selected key
 * list, while getSelectedMapping reads the cache directly and returns null before a fetch has
 * filled it. saveMapping patches the cache after a save, upsertSelectKey posts the current
 * selection without touching the cache, and KeyMappingDeleteRequest deletes entries from these
 * public fields.
 */
package app.gaming.keymapping;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.api.ApiPaths;
import common.text.MessageBuilder;
import common.ui.ToastUtils;

import java.util.ArrayList;

// Caches the keyboard and gamepad key mappings and keeps them in sync with the server
public final class KeyMappingManager {
    /**
     * These fields stay null until the first successful fetch; a failed fetch leaves them null, so
     * the next call sends the request again.
     */
    public KeyMappingResponse.AllKeyMappingResponse keyboardMapping;
    public KeyMappingResponse.AllKeyMappingResponse gamePadMapping;

    /**
     * Only status decides the result: KEYBOARD gives "keyboard", and anything else, including
     * GAME_PAD or null, gives "gamepad".
     */
    public static String configName(KeyMappingManager manager, KeySelectorView.Status status) {
        return KeySelectorView.Status.KEYBOARD.equals(status) ? "keyboard" : "gamepad";
    }

    public final void loadSelectedKeys(KeySelectorView.Status status, RuntimeRequest request, KeyMappingController.KeysCallback callback) {
        fetchKeyMappings(status, request, value -> {
            // A null value yields a new empty list instead of calling getSelectedKeys; the
            // KEYBOARD test picks which keys to return.
            ArrayList<KeyMappingItem> keys = value != null
                    ? value.getSelectedKeys(KeySelectorView.Status.KEYBOARD.equals(status))
                    : new ArrayList<KeyMappingItem>();
            callback.onKeys(keys);
        });
    }

    public final void fetchKeyMappings(KeySelectorView.Status status, RuntimeRequest request, KeyMappingController.LoadCallback callback) {
        // A cache hit answers at once on the caller's thread, while a miss answers later from a
        // listener, so callers must handle both timings.
        if (KeySelectorView.Status.KEYBOARD.equals(status) && keyboardMapping != null) {
            callback.onResult(keyboardMapping);
            return;
        }
        // A status that is neither KEYBOARD nor GAME_PAD, such as null, skips both cache checks
        // and always fetches; the success branch then stores its result in gamePadMapping.
        if (KeySelectorView.Status.GAME_PAD.equals(status) && gamePadMapping != null) {
            callback.onResult(gamePadMapping);
            return;
        }
        // Two calls made before the first response arrives each send a request, and the later
        // success overwrites the cache.
        StringBuilder builder = MessageBuilder.newBuilder().append(ApiPaths.ApiConfig.baseUrl);
        // request.gameCode fills the %s, so for game code g the URL becomes baseUrl followed by
        // /api/v2/users/@me/games/g/key_mappings_new.
        final String url = MessageBuilder.appendFormat("/api/v2/users/@me/games/%s/key_mappings_new", new Object[]{request.gameCode}, builder);
        SimpleHttp.GetRequest<KeyMappingResponse.AllKeyMappingResponse> httpRequest = new SimpleHttp.GetRequest<KeyMappingResponse.AllKeyMappingResponse>(url) {
            {
                params.put("ratio", request.getRatio());
                params.put("config", configName(KeyMappingManager.this, status));
                // On failure the callback gets a fresh, empty response while the cache stays null,
                // so a later call tries again.
                failListener = (code, msg) ->
                        callback.onResult(new KeyMappingResponse.AllKeyMappingResponse());
                successListener = response -> {
                    // The response is sorted before caching, so every later cache hit returns an
                    // already sorted set.
                    response.sortForDisplay();

                    if (KeySelectorView.Status.KEYBOARD.equals(status)) {
                        // The cache is written before the callback runs, so code inside the
                        // callback already sees the new value.
                        keyboardMapping = response;
                    } else {
                        gamePadMapping = response;
                    }
                    callback.onResult(response);
                };
            }
        };
        SimpleHttp.instance.enqueue(httpRequest);
    }

    /**
     * Reads only the cache and returns null when that set is still null or status matches neither
     * type, so fetchKeyMappings must have succeeded first.
     */
    public KeyMappingResponse getSelectedMapping(KeySelectorView.Status status) {
        if (KeySelectorView.Status.KEYBOARD.equals(status) && keyboardMapping != null)
            return keyboardMapping.getSelectedOrUser(true);
        if (KeySelectorView.Status.GAME_PAD.equals(status) && gamePadMapping != null)
            return gamePadMapping.getSelectedOrUser(false);
        return null;
    }

    /**
     * Sends nothing itself; it applies a finished save to the cache. A non-empty response.id wins,
     * and an empty or null one falls back to userMappingId, so response.id "" with userMappingId
     * "u1" gives "u1".
     */
    public void saveMapping(KeyMappingResponse currentMapping, String userMappingId, KeySelectorView.Status status,
                     KeyMappingController.SaveCallback callback, KeyMappingResponse response) {
        currentMapping.id = !TextUtils.isEmpty(response.id) ? response.id : userMappingId;
        // plan is cleared before patching, so the cached copy carries no plan value.
        currentMapping.plan = null;

        if (KeySelectorView.Status.KEYBOARD.equals(status)) {
            if (keyboardMapping != null)
                keyboardMapping.patch(currentMapping);
            // The callback receives the cached set, which is null if that type was never fetched,
            // together with the chosen id.
            callback.onResult(keyboardMapping, currentMapping.id);
        } else if (KeySelectorView.Status.GAME_PAD.equals(status)) {
            if (gamePadMapping != null)
                gamePadMapping.patch(currentMapping);
            callback.onResult(gamePadMapping, currentMapping.id);
        }
        ToastUtils.showToast(R.string.gaming_key_mapping_save_done);
    }

    /**
     * Posts keyMappingId as the selected mapping for this game, ratio and config; it leaves the
     * cache unchanged and reports the outcome to no caller.
     */
    public final void upsertSelectKey(KeySelectorView.Status status, RuntimeRequest request,
                                 @Nullable String keyMappingId) {
        StringBuilder builder = MessageBuilder.newBuilder().append(ApiPaths.ApiConfig.baseUrl);
        final String url = MessageBuilder.appendFormat("/api/v2/users/@me/games/%s/key_mapping_select_upsert", new Object[]{request.gameCode}, builder);
        final SimpleHttp.PostRequest<SimpleHttp.Response> httpRequest = new SimpleHttp.PostRequest<SimpleHttp.Response>(url) {
            {
                this.params.put("ratio", request.getRatio());
                // A null id is sent as an empty string, so the key_mapping_id parameter is always
                // present.
                this.params.put("key_mapping_id", keyMappingId == null ? "" :keyMappingId);
                String config = configName(KeyMappingManager.this, status);
                // configName returns either "keyboard" or "gamepad", both non-empty, so config is
                // added for every status.
                if (!TextUtils.isEmpty(config))
                    this.params.put("config", config);
                // A failure is only logged; a success goes to the shared
                // EmptyResponseListener.INSTANCE.
                this.failListener = (code, msg) -> MessageBuilder.logError("save select fail, code:", code, " msg:", msg, "MultiKeyMapping");
                this.successListener = EmptyResponseListener.INSTANCE;
            }
        };
        SimpleHttp.instance.enqueue(httpRequest);
    }
}
