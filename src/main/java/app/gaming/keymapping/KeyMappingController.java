/*
 * Front end for one game session's key-mapping plans: bindRuntime records the status (keyboard or
 * gamepad), the runtime request and whether the game is a cloud PC game. Loads, selection, lookups
 * and deletion then go to KeyMappingManager for cloud PC or to SingleKeyMappingManager otherwise.
 * Both managers are created lazily and kept, so their cached plan lists last across calls. Saving
 * first reports edit events to the reporter and then hands a copy of the keys to
 * SingleKeyMappingManager. Methods that reach the server return early, without calling their
 * callback, while no request is bound.
 */
package app.gaming.keymapping;

import android.text.TextUtils;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.analysis.ReportLevel;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.EnhanceSdk;
import app.gaming.GameSession;
import app.api.ApiPaths;
import common.text.MessageBuilder;
import gaming.touch.ActivityUtils;
import gaming.touch.LayoutUtils;
import common.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  负责按键方案：
 * 1. 读按键
 * 2. 保存按键
 * 3. 删除方案
 */
public final class KeyMappingController {
    /**
     * Neither repo is cleared by bindRuntime, so plan lists cached for one session stay after a
     * rebind.
     */
    public SingleKeyMappingManager mappingRepo;
    public KeyMappingManager cloudRepo ; // 只针对云PC游戏

    /**
     * Set by bindRuntime; while null, saves, loads, deletes and selections do nothing.
     */
    public RuntimeRequest runtimeRequest;
    /**
     * True only when the bound request exists and reports isCloudPc; it picks the repo for loads,
     * lookups, selection and delete.
     */
    public boolean cloudPc = false;
    /**
     * Chooses the keyboard or gamepad side; with the default IDLE every KEYBOARD check fails, so
     * non-cloud lookups pass false and take gamepad arrays, and cloud selectMapping matches no
     * branch.
     */
    public KeySelectorView.Status status = KeySelectorView.Status.IDLE;



    /**
     * 保存指定status的keys
     * @param keys 要保存的keys
     */
    public final void saveKeys(ArrayList<KeyMappingItem> keys, final SaveCallback callback) {
        // Reports the edits, which clears each item's local edit state, then saves a clone of the
        // keys through SingleKeyMappingManager with reset false, for both session kinds; the
        // callback runs only after a successful server save.
        if(runtimeRequest ==null) {
            return;
        }



        // 处理数据
        reportKeyEdits(keys);


        // 保存至服务器
        getMappingRepo().saveMapping(status, runtimeRequest, KeyMappingResponse.cloneArray(keys), false, callback);

    }

    /**
     * 删除当前的 mapping
     */
    public final void deleteMapping(final LoadCallback callback){
        if(runtimeRequest==null) {
            return;
        }
        // Only cloud PC sessions delete here. After the request is queued, the selection is set to
        // the empty id at once, without waiting for the delete result.
        if(cloudPc){
            KeyMappingManager repo = getCloudRepo();
            KeySelectorView.Status status = this.status;
            RuntimeRequest request = this.runtimeRequest;
            String selectedId = getSelectedId();
            // With no current selection there is nothing to delete, so the failure toast is shown
            // and no request goes out.
            if (TextUtils.isEmpty(selectedId)) {
                DensityUtil.showToast(R.string.gaming_key_mapping_delete_fail);
            } else {
                StringBuilder builder = MessageBuilder.newBuilder().append(ApiPaths.ApiConfig.baseUrl);
                String url = MessageBuilder.format("/api/v2/users/@me/games/%s/key_mappings/%s", new Object[]{request.gameCode, selectedId},
                        builder);
                KeyMappingDeleteRequest deleteRequest = new KeyMappingDeleteRequest(repo, url, status, selectedId, callback);
                SimpleHttp.instance.enqueue(deleteRequest);
            }
            // 清空选择
            selectMapping("");
        }
    }

    /**
     * 加载指定status的keys
     */
    public final void loadKeys(final KeysCallback callback){
        // Reset before loading. Only the cloud phone's plan list (loadMappings) sets it again.
        LayoutUtils.absMode = false;
        // Returns without a callback when unbound; absMode has already been reset above.
        if(runtimeRequest==null) {
            return;
        }
        if(cloudPc){
            getCloudRepo().loadSelectedKeys(status, runtimeRequest, callback);
        }else{
            // 非云PC游戏
            SingleKeyMappingManager repo = getMappingRepo();
            // The lambda uses this local snapshot, so a later bindRuntime with another status does
            // not change which side is picked.
            KeySelectorView.Status status = this.status;
            // Two stages: loadMappings supplies the list (cached at once or from the network),
            // then fetchSelected picks the plan for the status and passes copies of its keys to
            // the callback.
            repo.loadMappings(status, runtimeRequest, allResponse -> {
                repo.fetchSelected(status, callback, allResponse);
            });
        }
    }



    /**
     * Returns the chosen plan's id for the current status, or null when nothing is selected or,
     * for non-cloud sessions, no list is loaded; unlike the loaders it does not need a bound
     * request.
     */
    public final String getSelectedId(){
        if (cloudPc) {
            KeyMappingResponse  response = getCloudRepo().getSelectedMapping(status);
            return  (response == null ? null:  response.id);
        }else{

            SingleKeyMappingManager repo = getMappingRepo();
            KeySelectorView.Status status = this.status;
            KeyMappingResponse response = null;
            KeyMappingResponse.AllKeyMappingResponse allResponse = repo.allMappings;
            if (allResponse != null) {

                response =  allResponse.getSelectedOrUser(KeySelectorView.Status.KEYBOARD.equals(status));
            }
            return (response == null ? null : response.id);
        }

    }

    /**
     * 返回被选择 mapping 的 类型
     * @return 已选择mapping 的类型，没有选中返回-1
     */
    public final int getSelectedType(){

        KeyMappingResponse response = null;
        if (cloudPc) {
            response = getCloudRepo().getSelectedMapping( status);
        } else {
            SingleKeyMappingManager repo = getMappingRepo();
            KeySelectorView.Status status =  this.status;

            KeyMappingResponse.AllKeyMappingResponse allResponse = repo.allMappings;
            if (allResponse != null) {
                response = allResponse.getSelectedOrUser( KeySelectorView.Status.KEYBOARD.equals(status));
            }
        }
        // -1 means no plan was found; type 0 is what loadPlanList and hasDefaultEntry count as a
        // default plan.
        return response==null?-1:response.type;
    }

    /**
     * 加载列表
     */
    public void loadPlanList(final LoadCallback callback, KeyMappingResponse.AllKeyMappingResponse allResponse) {
        // A new list is always built and handed to the callback, empty when the input is null or
        // empty.
        KeyMappingResponse.AllKeyMappingResponse result = new KeyMappingResponse.AllKeyMappingResponse();
        if(allResponse != null && !allResponse.isEmpty()){
           KeyMappingResponse user = allResponse.getUser();


            if (user != null) {
                // The user plan is relabelled with the default-plan string and flagged
                // customDefault before it is listed.
                user.display = CGApp.getContext().getString(R.string.gaming_view_plan_selector_default_plan);
                user.customDefault = true;
                // 用户方案放在最前面，其他默认方案放在后面。
                result.add(user);
            }

            // Appends every other type-0 plan in input order; other types are left out. Example:
            // [A type 0, U user type 1, B type 0, C type 2] gives [U, A, B].
            Iterator it = allResponse.iterator();
            while(it.hasNext()){
                Object item = it.next();
                if ( KeyMappingController.isOtherDefault(user, (KeyMappingResponse) item)) {
                    result.add((KeyMappingResponse) item);
                }

            }
        }

        // Runs synchronously on the caller's thread.
        callback.onResult(result);
    }



    /**
     * Use this rather than the field, which starts null.
     */
    public final KeyMappingManager getCloudRepo() {
        if(cloudRepo ==null){
            cloudRepo = new KeyMappingManager();
        }
        return cloudRepo;
    }



    /**
     * 上报用户编辑记录
     * @param keys 用户编辑的keys
     */
    public final void reportKeyEdits(ArrayList<KeyMappingItem> keys){
        // Nothing is reported or reset for a null or empty list.
        if(keys ==null||keys.isEmpty()){
            return;
        }
        // Name edits on type 0 or 10 items collapse into one key_name_edit event; added type 16
        // items are counted into one add_roulette event.
        boolean hasModify = false;
        int rouletteCount = 0;
        // One map is reused; it is cleared before each event so values from an earlier event do
        // not carry into the next.
        Map<String, Object> params = new HashMap<>(2);
        for (KeyMappingItem item : keys) {
            int type = item.type();
            if ((type == 0) || (type == 10)) {
                if (item.isLocalStateModifyName()) {
                    hasModify = true;
                }
            }
            // Only added items or items whose state changed are reported here; the rocker check
            // comes first, so a rocker never reaches the type 15 or 16 branches.
            if (item.isLocalStateAdd() || item.isLocalStateModifyState()) { // 新增或修改了状态的keys
                if (ActivityUtils.isRocker(item)) { // 如果是摇杆键
                    params.clear();
                    params.put("state", item.isLocalStateAdd() ? "add" : "modify_type");
                    // "left" or "right" for half-screen rockers, "regular" otherwise; an item
                    // flagged both ways reports "left".
                    String modeType = "regular";
                    if (item.isLeftHalfScreen()) {
                        modeType = "left";
                    } else if (item.isRightHalfScreen()) {
                        modeType = "right";
                    }
                    params.put("type", modeType);
                    ((ReporterImpl) EnhanceSdk.getReporter()).report(ReportLevel.NORMAL, "set_rocker", params);
                } else if (type == 15) {
                    // Combine keys report whether they are sent in order or at the same time.
                    params.clear();
                    params.put("state", item.isLocalStateAdd() ? "add" : "modify_type");
                    params.put("type", item.isSendInOrder() ? "order" : "sametime");
                    ((ReporterImpl) EnhanceSdk.getReporter()).report(ReportLevel.NORMAL, "set_combine_key", params);
                } else if (type == 16) {
                    // Only additions count; a changed roulette adds nothing.
                    if (item.isLocalStateAdd()) {
                        rouletteCount += 1;
                    }

                }
            }
        }
        if (hasModify) {
            ((ReporterImpl) EnhanceSdk.getReporter()).reportNormal("key_name_edit", (Map) null);
        }

        // Example: two added roulettes and one added left-half rocker give one set_rocker event
        // with state add and type left, then one add_roulette with count 2.
        if (rouletteCount > 0) {
            params.clear();
            params.put("count", rouletteCount);
            ((ReporterImpl) EnhanceSdk.getReporter()).report(ReportLevel.NORMAL, "add_roulette", params);
        }

        // Every item's local edit flags are cleared after reporting, so a second call with the
        // same list reports nothing.
        for (KeyMappingItem item : keys) {
            item.resetLocalState();
        }
    }

    /**
     * Same as loadDefaultKeysWithSync with the server sync on.
     */
    public final void loadDefaultKeys(final KeysCallback callback){
        loadDefaultKeysWithSync(callback, true);
    }

    public final void loadDefaultKeysWithSync(final KeysCallback callback, boolean syncWithServer) {
        if(runtimeRequest ==null) {
            return;
        }

        // Cloud PC sessions get the selected plan, as in loadKeys, and syncWithServer has no
        // effect.
        if(cloudPc){
            getCloudRepo().loadSelectedKeys(status, runtimeRequest, callback);
        }else{
            SingleKeyMappingManager mappingRepo = getMappingRepo();
            KeyMappingResponse.AllKeyMappingResponse allResponse = mappingRepo.allMappings;
            // With no list loaded yet, the callback gets an empty list and nothing is saved.
            if (allResponse == null) {
                callback.onKeys(new ArrayList<>(0));
            } else {

                KeyMappingResponse response = allResponse.getDefault();
                // With no default plan the keys are an empty list; otherwise a copy of the
                // keyboard keys for KEYBOARD status, or of the gamepad keys for any other status.
                ArrayList<KeyMappingItem> defaultKeys = response == null ? new ArrayList<>() : KeySelectorView.Status.KEYBOARD.equals(status) ? response.cloneKeyArray() : response.cloneJoyPadArray();
                callback.onKeys(defaultKeys);

                if (syncWithServer) {

                    // Saves the defaults as the user plan with reset true and no callback;
                    // defaultKeys is the same list the callback just received, and saveMapping
                    // stores it in the cached user plan, so later changes to it by the caller show
                    // there too.
                    mappingRepo.saveMapping(status, runtimeRequest, defaultKeys, true, null);
                }

            }
        }
    }


    /**
     * Must run before the loaders, savers and selectors; status is stored as given, so IDLE leaves
     * every KEYBOARD check false.
     */
    public final void bindRuntime(KeySelectorView.Status status, GameSession session){
        this.status = status;
        runtimeRequest = session.getRuntimeRequest();
        // cloudPc is false when the session has no request.
        cloudPc = ((session.getRuntimeRequest() !=null)&&(session.getRuntimeRequest().isCloudPc()));

    }

    /**
     * Gets one plan's keys for the current status; for non-cloud sessions an empty list means no
     * plan was found.
     */
    public interface KeysCallback{

        void onKeys(ArrayList<KeyMappingItem> items);
    }

    /**
     * Created on first use; saveKeys uses it for every session kind.
     */
    public final SingleKeyMappingManager getMappingRepo() {
        if (mappingRepo== null) {
            mappingRepo = new SingleKeyMappingManager();
        }
        return mappingRepo;
    }


    /**
     * Does nothing when unbound or when the id equals the current selection, so repeated calls
     * send no duplicate request.
     */
    public final void selectMapping(String selectId) {
        if (runtimeRequest == null) return;


        if (ExtFunctionsKt.isNullSafeEqual(selectId, getSelectedId()))
            return;

        // The cached list is marked first, then the choice is posted to the server; with no cached
        // list for the status, neither step happens.
        if (cloudPc) {
            KeyMappingManager repo = getCloudRepo();
            KeySelectorView.Status status = this.status;
            RuntimeRequest request = this.runtimeRequest;
            // Cloud PC keeps separate keyboard and gamepad lists.
            if (KeySelectorView.Status.KEYBOARD.equals(status)) {
                KeyMappingResponse.AllKeyMappingResponse keyboardMappings = repo.keyboardMapping;
                if (keyboardMappings != null) {
                    keyboardMappings.setSelectId(selectId, true);
                    repo.upsertSelectKey(status, request, selectId);
                }
            } else if (KeySelectorView.Status.GAME_PAD.equals(status)) {
                KeyMappingResponse.AllKeyMappingResponse gamePadMappings = repo.gamePadMapping;
                if (gamePadMappings != null) {
                    gamePadMappings.setSelectId(selectId, false);
                    repo.upsertSelectKey(status, request, selectId);
                }
            }
        } else {
            SingleKeyMappingManager repo = getMappingRepo();
            KeySelectorView.Status status = this.status;


            KeyMappingResponse.AllKeyMappingResponse allResponse = repo.allMappings;
            if (allResponse != null) {
                allResponse.setSelectId(selectId, KeySelectorView.Status.KEYBOARD.equals(status));
                repo.upsertSelection(status,runtimeRequest, selectId);
            }
        }
    }




    /**
     * Gets the plan list; for non-cloud loads it is null when nothing was cached and the request
     * fails.
     */
    public interface LoadCallback{
        void onResult(KeyMappingResponse.AllKeyMappingResponse allResponse);
    }


    public interface SaveCallback {


        /**
         * currentId is the user plan id known after the save, taken from the server whenever it
         * returned a non-empty one.
         */
        void onResult(KeyMappingResponse.AllKeyMappingResponse response, String currentId);
    }


    /**
     * True only for a type-0 candidate that is not the very same object as the first argument;
     * identity, not id, is compared, so with a null user plan every type-0 entry counts.
     */
    public static Boolean isOtherDefault(KeyMappingResponse keyMappingResponse, KeyMappingResponse candidate) {


        return  (keyMappingResponse == candidate || candidate.type != 0) ? false : true;
    }

}
