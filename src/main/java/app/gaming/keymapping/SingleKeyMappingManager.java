/*
 * Caches the plan list for games that are not cloud PC and keeps it in step with the server.
 * loadMappings fetches the list once and then serves the cached copy, recording the user plan id
 * that decides whether saveToServer creates a plan with POST or updates it with PUT. saveMapping
 * writes the edited keys into the user plan held in allMappings and serializes it; after a
 * successful save, onSaved adopts the server id and adjusts the selection, which upsertSelection
 * posts. allMappings and userMappingId are shared by all these methods, so a save made before any
 * load or earlier create takes the create path.
 */
package app.gaming.keymapping;

import android.text.TextUtils;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.log.Logger2;
import app.api.ApiPaths;
import app.util.JsonUtil;
import common.text.MessageBuilder;
import gaming.touch.LayoutUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import common.util.DensityUtil;

/**
 * 非云PC游戏的按键方案管理。
 *
 * 这里的重点是： loadMappings 和 saveMapping
 */
public final class SingleKeyMappingManager {
    public KeyMappingResponse.AllKeyMappingResponse allMappings; // 所有方案，服务器返回
    /**
     * Only a non-empty value makes saveToServer update instead of create; loads and successful
     * saves set it.
     */
    public String userMappingId = null; // 用户定义方案id

    /**
     * 保存指定status keys
     */
    public final void saveMapping(KeySelectorView.Status status, RuntimeRequest editRequest, ArrayList<KeyMappingItem> localKeys, boolean reset, final KeyMappingController.SaveCallback callback) {

        // -- 准备用户的的 local keys 并更新`allMappings`
        KeyMappingResponse response = allMappings != null ? allMappings.getUser() : null;
        // Three cases follow: no user plan; a user plan that is not type 1 or has no id; and a
        // saved type 1 user plan, which is updated in place.
        if (response == null) {

            // 还没有任何方案，新建列表和用户方案。
            allMappings = new KeyMappingResponse.AllKeyMappingResponse();
            // This branch also runs when a list exists without a user plan, and replaces that
            // list; because allMappings is already empty here, no plan, settings or extras are
            // copied. Example: KEYBOARD puts localKeys in keys with empty joypads, while IDLE
            // leaves both sides empty.
            response = buildDefaultResponse(status,
                    KeySelectorView.Status.GAME_PAD.equals(status) ? localKeys : new ArrayList<>(),
                    !KeySelectorView.Status.KEYBOARD.equals(status) ? new ArrayList<>() : localKeys
            );
            allMappings.add(response);
        } else if (response.type != 1 || TextUtils.isEmpty(response.id)) {

            // The new plan keeps a copy of the other side's keys from the old one; the old entry
            // stays in the list and the new one is appended. For IDLE both sides are copied from
            // the old plan.
            response = buildDefaultResponse(status,
                    // 如果是手柄状态，就用 local keys.
                    KeySelectorView.Status.GAME_PAD.equals(status)?localKeys:response.cloneJoyPadArray(),
                    // 如果是键盘状态，就用 local keys.
                    !KeySelectorView.Status.KEYBOARD.equals(status) ? response.cloneKeyArray():localKeys
            );
            allMappings.add(response);
        } else {

            if(response.mMapping==null) { //  确保 mMapping 存在。
                response.mMapping = copyMappingFor(status);
            }

            // Only the side matching status takes localKeys; IDLE changes neither.
            response.mMapping.joyPads = KeySelectorView.Status.GAME_PAD.equals(status)?localKeys:response.mMapping.joyPads;
            response.mMapping.keys = !KeySelectorView.Status.KEYBOARD.equals(status)?response.mMapping.keys:localKeys;
        }


        KeyMappingResponse finalResponse = response;

        // The whole user plan, both sides plus settings, is sent as JSON.
        String json = JsonUtil.toJson(finalResponse);
        // 移交给服务端保存。
        saveToServer(editRequest, json, reset, (response1, id) -> {
            // On success the plan's id and selection are synced before the caller's callback runs;
            // on failure saveToServer only shows a toast and neither runs.
            onSaved(status, editRequest, finalResponse, response1, id);
            if (callback != null) {
                callback.onResult(response1, id);
            }
        });
    }

    /**
     * target is the plan just saved and id the one the server reported; nothing happens when
     * target is null.
     */
    public final void onSaved(KeySelectorView.Status status, RuntimeRequest editRequestment, KeyMappingResponse target, KeyMappingResponse.AllKeyMappingResponse response, String id) {
        if (target == null) {
            return;
        }
        // Example: a plan built by buildDefaultResponse has id "android", so a server id "42"
        // makes idChanged true and replaces it.
        boolean idChanged = !ExtFunctionsKt.isNullSafeEqual(target.id, id);
        if (idChanged) {
            target.id = id;
        }
        // With a type-0 plan in the list, the selection is re-posted only when the saved plan was
        // selected and its id changed, so the server selection follows the new id.
        if (hasDefaultEntry(response)) { // 存在默认方案。
            // 如果方案 id 发生改变，并且该方案已被选择，则更新选择。
            if (idChanged && target.isSelected(status)) {
                upsertSelection(status, editRequestment, id);
            }
        } else {
            // Without any type-0 plan, the saved plan becomes the selection, locally and on the
            // server, whenever its id changed or it was not yet selected; this needs a cached
            // list.
            if (idChanged || !target.isSelected(status)) {
                if (allMappings != null) {
                    allMappings.setSelectId(id, KeySelectorView.Status.KEYBOARD.equals(status));
                    // 新id设为选中状态。
                    upsertSelection(status, editRequestment, id);
                }
            }
        }
    }

    /**
     * Returns a new mapping with no keys; settings and extras are the same objects as those of the
     * selected or default plan for the status, or stay unset when there is none.
     */
    public final KeyMappingResponse.KeyMapping copyMappingFor(KeySelectorView.Status status) {
        KeyMappingResponse.KeyMapping mapping =  new KeyMappingResponse.KeyMapping();
        KeyMappingResponse defaultMapping = null;

        if ( allMappings != null) {

            boolean keyboard = KeySelectorView.Status.KEYBOARD.equals(status);
            defaultMapping =  allMappings.getSelectedOrDefault(keyboard);
        }

        if (defaultMapping != null && defaultMapping.mMapping != null) {
            mapping.settings = defaultMapping.mMapping.settings;
            mapping.extras = defaultMapping.mMapping.extras;
        }
        return mapping;
    }

    /**
     * Builds an unsaved plan with id and name "android" and the given key lists; its plan field
     * and mapping settings come from the selected or default plan for the status.
     */
    public final KeyMappingResponse buildDefaultResponse(KeySelectorView.Status status, ArrayList<KeyMappingItem> joyPad, ArrayList<KeyMappingItem> keys) {
        KeyMappingResponse keyMappingResponse = new KeyMappingResponse();
        keyMappingResponse.id = "android";
        keyMappingResponse.name = "android";
        KeyMappingResponse defaultMapping = null;

        if ( allMappings != null) {

            boolean keyboard = KeySelectorView.Status.KEYBOARD.equals(status);
            defaultMapping =  allMappings.getSelectedOrDefault(keyboard);
        }

        if (defaultMapping != null) {

            keyMappingResponse.plan = defaultMapping.plan;
        }

        keyMappingResponse.mMapping = copyMappingFor(status);
        keyMappingResponse.mMapping.joyPads = joyPad;
        keyMappingResponse.mMapping.keys = keys;
        return keyMappingResponse;
    }



    // 加载完成后通过 callback 返回 allMappings。
    public final void loadMappings(KeySelectorView.Status status, RuntimeRequest request, final KeyMappingController.LoadCallback callback) {
        Logger2.log("SingleKeyMapping", status);

        // A cached list goes back synchronously on the caller's thread with no request.
        if (allMappings != null) {
            // absMode is refreshed from the cached list as well, after loadKeys has reset it.
            LayoutUtils.absMode = allMappings.isLocalMouse();
            callback.onResult(allMappings);
            return;
        }

        StringBuilder builder = MessageBuilder.newBuilder().append(ApiPaths.ApiConfig.baseUrl);
        Object[] args = new Object[]{request.gameCode};
        String pathFormat = "/api/v2/users/@me/games/%s/key_mappings_new";

        String url = MessageBuilder.format(pathFormat, args, builder);
        // The request sends the runtime ratio, and since rawCallback is set, the body is parsed
        // here rather than by the request.
        SimpleHttp.GetRequest requestAll = new SimpleHttp.GetRequest<KeyMappingResponse.AllKeyMappingResponse>(url) {
            {

                this.params.put("ratio", request.getRatio());
                // A failed request reports the current cache, which is null on a first load.
                this.failCallback = (code, msg) -> {
                    callback.onResult(allMappings);
                };
                this.rawCallback = (body)->{
                    handleResponse(callback, body);
                };
            }


            public void handleResponse(KeyMappingController.LoadCallback callback, String body) {

                try {

                    KeyMappingResponse.AllKeyMappingResponse all = JsonUtil.fromJson(body, KeyMappingResponse.AllKeyMappingResponse.class);
                    // A null parse result leaves absMode, userMappingId and allMappings
                    // untouched, and the old list is still reported.
                    if (all != null) {

                        LayoutUtils.absMode = all.isLocalMouse();  // 设置静态变量

                        userMappingId = all.getUserKeyMappingId(); // 获取玩家自己id

                        allMappings = all; // 更新所有mapping
                    }

                    // Both success and parse errors post the result to SimpleHttp's main handler,
                    // so the callback runs there; a parse error reports the previous list.
                    SimpleHttp http = SimpleHttp.instance;
                    Runnable runnable = () -> {
                        callback.onResult(allMappings);
                    };
                    http.mainHandler.post(runnable);
                } catch (Exception e) {
                    SimpleHttp http = SimpleHttp.instance;
                    Runnable runnable = () -> {
                        callback.onResult(allMappings);
                    };
                    http.mainHandler.post(runnable);
                    Logger2.logError(e);
                }

            }
        };
        SimpleHttp.instance.enqueue(requestAll);
    }

    /**
     * Stops at the first type-0 entry; false for null or when no entry has type 0. Example: types
     * [1, 2, 0] give true on the third step.
     */
    public boolean hasDefaultEntry(KeyMappingResponse.AllKeyMappingResponse allResponse) {
        if (allResponse == null) {
            return false;
        } else {
            Iterator iterator = allResponse.iterator();

            KeyMappingResponse item;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                item = (KeyMappingResponse)iterator.next();
            } while(item.type != 0);

            return true;
        }
    }

    /**
     * Called by the controller after loadMappings. With type-0 plans present, getSelectedOrUser
     * chooses for the status; otherwise only the user plan is considered.
     */
    public void fetchSelected(KeySelectorView.Status status, KeyMappingController.KeysCallback callback, KeyMappingResponse.AllKeyMappingResponse allResponse) {
        KeyMappingResponse response = null;
        // A null list or no matching plan hands the callback an empty list.
        if (allResponse != null) {

            // if has default
            if (hasDefaultEntry(allResponse)) {

                response = allResponse.getSelectedOrUser(KeySelectorView.Status.KEYBOARD.equals(status));
            } else { // if not default,

                response = allResponse.getUser();
            }
        }

        // 将keys 回调。
        callback.onKeys(response == null ? new ArrayList() :
                // matched keys.
                KeySelectorView.Status.KEYBOARD.equals(status) ?
                        response.cloneKeyArray() : response.cloneJoyPadArray());
    }

    /**
     * reset only changes the toast on the update path; a failure on either path shows the
     * save-failed toast and skips the callback.
     */
    public final void saveToServer(RuntimeRequest edittingRequest, String planJson, boolean reset, final KeyMappingController.SaveCallback callback) {


        // POST to the collection when no user plan id is known, else PUT to that plan's URL.
        if (TextUtils.isEmpty(userMappingId)) { // 不存在 id, 用`create`.

            StringBuilder builder = MessageBuilder.newBuilder().append(ApiPaths.ApiConfig.baseUrl);
            String url = MessageBuilder.format("/api/v2/users/@me/games/%s/key_mappings", new Object[]{edittingRequest.gameCode}, builder);
            SimpleHttp.PostRequest create_request = new SimpleHttp.PostRequest<KeyMappingResponse>(url) {
                {

                    this.jsonBody = planJson; // not `body`: that names the request's own field here
                    this.failCallback = (code, msg) -> {
                        DensityUtil.showToast(R.string.gaming_key_mapping_save_fail);
                    };
                    this.successCallback = response -> {
                        // A blank server id keeps the previous userMappingId.
                        if (!TextUtils.isEmpty(response.id)) {
                            userMappingId = response.id; // 来自服务器
                        }

                        if (callback != null) {
                            callback.onResult(allMappings, userMappingId);
                        }

                        // The create path shows the save-done toast even for a reset.
                        DensityUtil.showToast(R.string.gaming_key_mapping_save_done);

                    };
                }
            };
            SimpleHttp.instance.enqueue(create_request);
        } else { // -update
            StringBuilder builder = MessageBuilder.newBuilder().append(ApiPaths.ApiConfig.baseUrl);
            String url = MessageBuilder.format("/api/v2/users/@me/games/%s/key_mappings/%s", new Object[]{edittingRequest.gameCode, this.userMappingId}, builder);
            SimpleHttp.PutRequest updateRequest = new SimpleHttp.PutRequest<KeyMappingResponse>(url) {
                {

                    this.jsonBody = planJson; // not `body`: that names the request's own field here
                    this.failCallback = (code, msg) -> {
                        DensityUtil.showToast(R.string.gaming_key_mapping_save_fail);
                    };
                    this.successCallback = response -> {

                            if (!TextUtils.isEmpty(response.id)) {
                                userMappingId = response.id;
                            }


                            if (callback != null) {
                                callback.onResult(allMappings, userMappingId);
                            }

                            if (reset) {
                                DensityUtil.showToast(R.string.gaming_key_mapping_reset_done);
                            } else {
                                DensityUtil.showToast(R.string.gaming_key_mapping_save_done);
                            }

                    };
                }
            };
            SimpleHttp.instance.enqueue(updateRequest);
        }

    }

    /**
     * Posts the choice as request params: ratio, key_mapping_id (empty string for null) and
     * config; callers change the cached list beforehand, and a failure does not roll it back.
     */
    public final void upsertSelection(KeySelectorView.Status status, RuntimeRequest request, String id) {
        StringBuilder builder = MessageBuilder.newBuilder().append(ApiPaths.ApiConfig.baseUrl);
        String url = MessageBuilder.format("/api/v2/users/@me/games/%s/key_mapping_select_upsert", new Object[]{request.gameCode}, builder);
        SimpleHttp.PostRequest selectRequest = new SimpleHttp.PostRequest<SimpleHttp.Response>(url) {
            {

                this.params.put("ratio", request.getRatio());
                Map selectParams = this.params;
                String mappingId = id == null?"":id;
                selectParams.put("key_mapping_id", mappingId);
                // Every status other than KEYBOARD, IDLE included, is sent as gamepad.
                String config = KeySelectorView.Status.KEYBOARD.equals(status) ? "keyboard" : "gamepad";
                if (!TextUtils.isEmpty(config)) {
                    this.params.put("config", config);
                }

                this.failCallback = (code, msg) -> {
                    MessageBuilder.buildMessage("save select fail, code:", code, " msg:", msg, "SingleKeyMapping");
                };
                // Neither outcome reaches the caller; success goes to the shared empty listener.
                this.successCallback = EmptySelectListener.INSTANCE;
            }
        };
        SimpleHttp.instance.enqueue(selectRequest);
    }
}
