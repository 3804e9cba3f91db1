/*
 * Shows a grid of key-mapping plans for keyboard or gamepad and lets the user pick, delete, name
 * and save plans. Callers post a PlanAction on the event bus; the one held in pendingAction
 * decides whether the grid ends with an append cell and which PlanListener receives results.
 * onPlansLoaded and onPlansLoadedWithId push a fetched plan list into PlanAdapter and align
 * selectedPlan, the adapter's highlighted id and the controller's selection. A tap in the grid
 * sets selectedPlan, selectedPlanId, selectedPlanName and the name field. onSaveClicked validates
 * that input through updateNameStatus and turns it into a create or update request.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.netease.android.cloudgame.enhance.analysis.ReportLevel;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.event.EventBusHolder;
import app.gaming.GameSession;
import app.gaming.keymapping.KeyMappingController;
import app.gaming.keymapping.KeyMappingCreateRequest;
import app.gaming.keymapping.KeyMappingManager;
import app.gaming.keymapping.KeyMappingUpdateRequest;
import app.gaming.keymapping.SaveFailListener;
import gaming.ui.QuitDialogView;
import gaming.touch.ActivityUtils;
import app.log.Logger2;
import app.api.ApiPaths;
import app.EnhanceSdk;
import app.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import androidx.core.view.ViewCompat;
import common.ui.ToastUtils;

public class PlanSelectorView extends FrameLayout {

    /**
     * Controller whose selected mapping id seeds onPlansLoaded and is kept in step with the id the
     * grid highlights; deletes also go through it.
     */
    public KeyMappingController planEditor;

    public PlanSelectorView(Context context) {
        super(context);
    }

    public RecyclerView recyclerView;
    public PlanAdapter adapter;

    public FrameLayout rootContainer;
    public LinearLayout selectorContent;

    public TextView statusText;
    public TextView defaultLabel;
    public EditText nameInput;
    /**
     * Plan last resolved from a loaded list or tapped in the grid; its type drives the default
     * label and its name the delete prompt.
     */
    public KeyMappingResponse selectedPlan;

    /**
     * Id the save targets: set by a tap or a reload, and reset to "" by the append cell or when
     * the typed name no longer matches selectedPlanName, which turns the save into a create.
     */
    public String selectedPlanId;
    public boolean dirty = false;

    public final class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        public final int itemWidth;

        public KeyMappingResponse.AllKeyMappingResponse plans;
        public String selectedId;

        public PlanAdapter(KeyMappingResponse.AllKeyMappingResponse plans, String selectedId, int viewWidth) {

            this.plans = (plans == null) ? new KeyMappingResponse.AllKeyMappingResponse() : plans;
            this.selectedId = selectedId;

            // A width of 0 or less, e.g. before layout, falls back to a fixed 236dp; otherwise
            // each cell is a third of the width left after 23dp, e.g. 1080px at density 3 gives
            // (1080 - 69) / 3 = 337px.
            if (viewWidth <= 0) {
                itemWidth = ActivityUtils.dpToPx(200 + 36);
            } else {
                itemWidth = (viewWidth - ActivityUtils.dpToPx(23)) / 3;
            }
        }

        @Override
        public int getItemCount() {
            // In EDIT mode only existing plans are listed, at most 18; pendingAction must be set
            // before the adapter is queried.
            if (pendingAction.type == PlanAction.EDIT) {
                return plans == null ? 0 : Math.min(plans.size(), 18);
            }

            // Other modes add one append cell after the plans while there are fewer than 18, e.g.
            // 5 plans give 6 cells, 17 give 18, and 18 or more give 18 plan cells and no append
            // cell.
            return plans == null ? 1 : plans.size() >= 18 ? 18 : plans.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the last plan, including position 0 with a null list, are the append
            // cell (type 2); all others are plan cells (type 1).
            if (plans == null || position >= plans.size()) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            if (holder instanceof TitleViewHolder) {

            }
            // Plan cells only exist at positions below plans.size(), so get(i) stays in range.
            if (holder instanceof CurrentViewHolder && plans != null) {
                KeyMappingResponse plan = plans.get(i);
                CurrentViewHolder h = (CurrentViewHolder) holder;

                boolean selected = ExtFunctionsKt.isNullSafeEqual(plan.id, selectedId);
                h.currentMark.setVisibility(selected ? View.VISIBLE : View.GONE);
                h.title.setSelected(selected);

                String name = plan.getDisplayName();
                if (TextUtils.isEmpty(name)) {
                    h.title.setText(R.string.gaming_view_plan_selector_default_plan);
                } else {
                    h.title.setText(name);
                }

                // The tag is rebound on every bind, so a recycled cell points at its current plan;
                // onClick uses it to tell plan cells from the untagged append cell.
                h.title.setTag(plan);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            if (i == 1) {
                View view = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.gaming_view_plan_selector_item, viewGroup, false);

                // Both cell types take the fixed itemWidth and never span the full row.
                StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(itemWidth, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                lp.setFullSpan(false);
                view.setLayoutParams(lp);
                CurrentViewHolder h = new CurrentViewHolder(view);
                h.title.setOnClickListener(this);
                return h;
            } else {
                View view = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.gaming_view_plan_selector_append, viewGroup, false);
                StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(itemWidth, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                lp.setFullSpan(false);
                view.setLayoutParams(lp);
                TitleViewHolder th = new TitleViewHolder(view);
                th.title.setOnClickListener(this);
                return th;
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getTag() instanceof KeyMappingResponse) {
                KeyMappingResponse p = (KeyMappingResponse) view.getTag();

                // Tapping a plan makes it the selection everywhere: selectedPlan for the default
                // label, the name field, selectedPlanId and selectedPlanName for a later save, and
                // the adapter highlight.
                selectedPlan = p;
                if (pendingAction != null) {
                    pendingAction.listener.onPlanSelected(p.id);
                }
                updateDefaultLabel();
                nameInput.setText(p.name);

                selectedPlanId = p.id;
                // A null name is stored as "" so onSaveClicked can compare it without a null
                // check.
                selectedPlanName = p.name != null ? p.name : "";

                // This compares against the highlight from before the tap, so it has to come
                // before the selectedId update further down.
                if (PlanSelectorView.this.adapter != null) {
                    if (isDifferent(
                            PlanSelectorView.this.adapter.selectedId,
                            p.id)) {
                        ToastUtils.showToast(R.string.gaming_plan_selector_changed);
                    }
                }

                ActivityUtils.getGameSession(getContext());
                HashMap map = new HashMap<>();
                map.put("name", p.getDisplayName());
                ((ReporterImpl) EnhanceSdk.getReporter()).reportUserV2(ReportLevel.NORMAL, "changekey_click", map);

                this.selectedId = p.id;
                // Rebinds every cell so the current mark moves from the old plan to the new one.
                notifyDataSetChanged();
            } else {
                // The append cell starts a new plan: it clears the target id, the stored name and
                // the field, closes the view and reports onPlanCleared.
                selectedPlanId = "";
                selectedPlanName = "";
                nameInput.setText("");
                hide();

                if (pendingAction != null) {
                    pendingAction.listener.onPlanCleared();
                }
            }
        }
    }

    public static final class CurrentViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final TextView currentMark;

        public CurrentViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.gaming_view_plan_selector_item_title);
            currentMark = itemView.findViewById(R.id.gaming_view_plan_selector_item_current);
        }
    }

    public static final class TitleViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.gaming_view_plan_selector_item_title);
        }
    }

    public interface PlanListener {
        void onPlanSaved();

        void onPlanCleared();

        void onPlanSelected(String planId);

        void onPlanUsed(String planId);

        void onDismiss();
    }

    /**
     * One request to open the selector, posted on the event bus; type picks the mode and status
     * tells whether keyboard or gamepad plans are meant.
     */
    public static final class PlanAction {
        public static final int SELECT = 1;
        public static final int LIST = 2;
        public static final int EDIT = 3;

        public final PlanListener listener;
        public final KeySelectorView.Status status;
        /**
         * Keys to save; only the four-argument constructor, used for LIST, fills it, and the other
         * leaves it null.
         */
        public final ArrayList<KeyMappingItem> list;
        public final int type;


        public PlanAction(PlanListener listener, KeySelectorView.Status status, int type) {
            this.listener = listener;
            this.status = status;
            this.type = type;
            this.list = null;
        }

        public PlanAction(PlanListener listener, KeySelectorView.Status status, int type, ArrayList<KeyMappingItem> list) {
            this.listener = listener;
            this.status = status;
            this.type = type;

            this.list = list;
        }
    }

    public String selectedPlanName = "";
    public PlanAction pendingAction;

    /**
     * Returns true when the name has an error, as updateNameStatus does.
     */
    public static boolean checkName(PlanSelectorView view, String name) {
        return view.updateNameStatus(name);
    }

    public static void postSelectAction(PlanListener listener, KeySelectorView.Status status) {
        EventBusHolder.INSTANCE.post(new PlanAction(listener, status, PlanAction.SELECT));
    }

    public static void postEditAction(PlanListener listener, KeySelectorView.Status status) {
        EventBusHolder.INSTANCE.post(new PlanAction(listener, status, PlanAction.EDIT));
    }

    /** The cloud phone's plan list: its existing plans to edit. */
    public static void show(PlanListener listener, KeySelectorView.Status status) {
        postEditAction(listener, status);
    }

    /** The cloud PC's plan list (several plans): pick, add or delete one. */
    public static void showPlanList(PlanListener listener, KeySelectorView.Status status) {
        postSelectAction(listener, status);
    }

    /** Save these keys as a plan: pick or name it. */
    public static void showSavePlan(PlanListener listener, KeySelectorView.Status status, ArrayList<KeyMappingItem> list) {
        // Posts a LIST action, the only kind that carries a key list, which onSaveClicked later
        // reads from pendingAction.
        postListAction(listener, status, list);
    }

    public static void postListAction(PlanListener listener, KeySelectorView.Status status, ArrayList<KeyMappingItem> list) {
        EventBusHolder.INSTANCE.post(new PlanAction(listener, status, PlanAction.LIST, list));
    }

    /**
     * False only in LIST (save) mode; pendingAction must be set.
     */
    public final boolean isSelect() {
        return pendingAction.type == PlanAction.SELECT || pendingAction.type == PlanAction.EDIT;
    }

    public final void onPlansLoaded(KeyMappingResponse.AllKeyMappingResponse plans) {
        // The controller's current id stays highlighted unless the loaded list resolves it to
        // another plan.
        String planId = planEditor == null ? null : planEditor.getSelectedId();

        // A list that arrives after the grid has left the window is dropped without touching any
        // state.
        if (recyclerView == null || !ViewCompat.isAttachedToWindow(recyclerView)) {
            return;
        }

        if (plans != null) {
            selectedPlan = plans.getByIdOrDefault(planId);
        } else {
            selectedPlan = null;
        }

        // The resolved plan's id replaces the requested one, and a missing id becomes "", so the
        // adapter and the controller end up with the same value.
        if (selectedPlan != null) {
            planId = selectedPlan.id;
        }
        planId = (planId == null) ? "" : planId;

        updateDefaultLabel();
        // isDifferent treats null and "" as equal, so the controller is only re-selected on a real
        // change.
        if (planEditor != null
                && isDifferent(planId, planEditor.getSelectedId())) {
            // 不一样，更新一下
            planEditor.selectMapping(planId);
        }

        if (adapter == null) {
            // Created on the first list; the parent must already be a View for its width to size
            // the cells, and a width of 0 falls back to the fixed cell size.
            adapter = new PlanAdapter(plans, planId, ((View) this.getParent()).getWidth());
            recyclerView.setAdapter(adapter);
        } else {
            // Later lists replace the adapter's data and highlight in place and rebind all cells;
            // a null list is allowed, and getItemCount then shows only the append cell outside
            // EDIT mode.
            adapter.plans = plans;
            adapter.selectedId = planId;
            selectedPlanId = planId;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same steps as onPlansLoaded, but the id to highlight comes from the caller instead of the
     * controller; onSaveClicked passes this method as its save callback so the saved plan can
     * become the selection.
     */
    public final void onPlansLoadedWithId(KeyMappingResponse.AllKeyMappingResponse plans, String planId) {
        if (recyclerView == null || !ViewCompat.isAttachedToWindow(recyclerView)) {
            return;
        }

        if (plans != null) {
            selectedPlan = plans.getByIdOrDefault(planId);
        } else {
            selectedPlan = null;
        }

        if (selectedPlan != null) {
            planId = selectedPlan.id;
        }
        planId = (planId == null) ? "" : planId;

        updateDefaultLabel();
        if (planEditor != null && isDifferent(planId, planEditor.getSelectedId())) {
            planEditor.selectMapping(planId);
        }

        if (adapter == null) {
            adapter = new PlanAdapter(plans, planId, ((View) this.getParent()).getWidth());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.plans = plans;
            adapter.selectedId = planId;
            selectedPlanId = planId;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty and null count as the same id: isDifferent(null, "") is false, isDifferent("", "a") is
     * true and isDifferent("a", "a") is false.
     */
    public final boolean isDifferent(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return !TextUtils.isEmpty(b);
        } else {
            return !a.equals(b);
        }
    }

    public final void hide() {
        setVisibility(GONE);
        hideKeyboard();
    }

    public final void hideKeyboard() {
        if (nameInput != null) {
            InputMethodManager imm = (InputMethodManager) nameInput
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly showing.
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public final void onCancelClicked(View v) {
        hide();
        if (pendingAction != null) {
            pendingAction.listener.onDismiss();
        }
    }

    public void onInputDone(View v) {
        // 收起输入法
        hideKeyboard();
    }

    public void onConfirmClicked(View v) {
        // onSelectClicked returns without hiding when no action or adapter is present, so the
        // extra hide makes sure the view still closes.
        onSelectClicked(v);
        hide();
    }

    public void onDeleteClicked(View v) {
        if (this.adapter != null) {
            // A plan of type -1 counts as the default one and cannot be deleted; that case, like a
            // missing adapter, ends in the failure toast below.
            boolean defaultKeyMapping = false;
            KeyMappingResponse.AllKeyMappingResponse plans = this.adapter.plans;
            if (plans != null) {
                KeyMappingResponse kmr = plans.getById(this.adapter.selectedId);
                if (kmr != null) {
                    defaultKeyMapping = (kmr.type == -1);
                }
            }
            if (!defaultKeyMapping) {
                // With no selected plan there is nothing to name in the prompt, so nothing
                // happens.
                if (this.selectedPlan == null) {
                    return;
                }
                QuitDialogView.QuitItem info = new QuitDialogView.QuitItem(String.format(Locale.US, "确定要删除键位方案“%s”吗？", this.selectedPlan.name), null);
                info.cancelText = "取消";
                info.cancelListener = null;
                info.sureText = "确定";
                // On confirm the controller deletes the mapping and its callback reloads the grid
                // through onPlansLoaded; the listener is then told the selection is empty.
                info.sureListener = view -> {
                    // 触发删除
                    if (planEditor != null) {
                        planEditor.deleteMapping(this::onPlansLoaded);
                    }
                    // 触发切换
                    if (pendingAction != null) {
                        pendingAction.listener.onPlanSelected("");
                    }
                };
                info.show();
                return;
            }
        }
        ToastUtils.showToast(R.string.gaming_plan_selector_delete_default_fail);
    }

    public void onSelectClicked(View v) {
        if (pendingAction == null || adapter == null) {
            return;
        }
        // Hands the highlighted id to the listener; it may be "" after a reload found no plan.
        pendingAction.listener.onPlanUsed(adapter.selectedId);
        hide();
    }

    public void onSaveClicked(View v) {
        // A true result means the name is invalid; the view stays open with the error shown in
        // statusText.
        if (updateNameStatus(nameInput.getText().toString())) {
            return;
        }
        // E.g. plan "A" is selected and the user types "B": selectedPlanId becomes "", and a new
        // plan named "B" is created instead of "A" being renamed.
        if (!TextUtils.isEmpty(selectedPlanName) && !selectedPlanName.equals(nameInput.getText().toString())) {
            // a renamed plan no longer refers to the selected one
            selectedPlanId = "";
        }

        GameSession currSession = ActivityUtils.getGameSession(getContext());
        // Without a runtime request there is no game to save to, so the view only closes and
        // reports onPlanSaved.
        if (currSession.getRuntimeRequest() == null) {
            hide();
            if (pendingAction != null) {
                pendingAction.listener.onPlanSaved();
            }
            return;
        }

        KeyMappingController controller = currSession.getKeyMappingController();
        String planId = selectedPlanId;
        String planName = nameInput.getText().toString();
        // pendingAction must be set here and, for a save, carry the key list from showSavePlan.
        ArrayList<KeyMappingItem> items = this.pendingAction.list;
        KeyMappingController.SaveCallback callback = this::onPlansLoadedWithId;
        // If the controller has no runtime request, nothing is sent, yet the view still closes and
        // reports onPlanSaved below.
        if (controller.runtimeRequest != null) {
            controller.reportKeyEdits(items);
            KeyMappingManager manager = controller.getCloudRepo();
            KeySelectorView.Status status = controller.status;
            RuntimeRequest request = controller.runtimeRequest;
            ArrayList<KeyMappingItem> copy = KeyMappingResponse.cloneArray(items);
            // Keyboard status uses the keyboard list; any other status uses the gamepad list.
            KeyMappingResponse.AllKeyMappingResponse plans = KeySelectorView.Status.KEYBOARD.equals(status)
                    ? manager.keyboardMapping : manager.gamePadMapping;
            KeyMappingResponse current = plans != null ? plans.getByIdOrDefault(planId) : null;
            // an existing plan whose type is not 1 is saved as a new plan
            String saveId = (current == null || current.type == 1) ? planId : "";

            KeyMappingResponse plan = new KeyMappingResponse();
            plan.name = planName;
            KeyMappingResponse.KeyMapping mapping = new KeyMappingResponse.KeyMapping();
            // Settings and extras are carried over from the resolved plan, so only the key layout
            // changes.
            if (current != null && current.mMapping != null) {
                mapping.settings = current.mMapping.settings;
                mapping.extras = current.mMapping.extras;
            }
            plan.mMapping = mapping;
            // The copied keys fill only the list matching the status (joyPads for GAME_PAD, keys
            // for KEYBOARD); the other is sent empty.
            mapping.joyPads = KeySelectorView.Status.GAME_PAD.equals(status) && copy != null
                    ? new ArrayList<>(copy) : new ArrayList<>();
            plan.mMapping.keys = KeySelectorView.Status.KEYBOARD.equals(status) && copy != null
                    ? new ArrayList<>(copy) : new ArrayList<>();
            plan.mCover = false;
            plan.mConfig = KeySelectorView.Status.KEYBOARD.equals(status) ? "keyboard" : "gamepad";
            // A new plan made from an existing one keeps that plan's plan value.
            if (TextUtils.isEmpty(saveId) && current != null) {
                plan.plan = current.plan;
            }
            String body = JsonUtil.toJson(plan);
            Logger2.logKeyMappingSave(plan.mConfig, plan.mCover);
            SaveFailListener onFail = SaveFailListener.INSTANCE;
            SimpleHttp.SuccessListener<KeyMappingResponse> onSuccess =
                    result -> manager.saveMapping(plan, saveId, status, callback, result);
            // An empty saveId creates a plan under the game's key_mappings path; otherwise the
            // plan with that id is updated.
            if (TextUtils.isEmpty(saveId)) {
                String url = ApiPaths.INSTANCE.baseUrl
                        + String.format("/api/v2/users/@me/games/%s/key_mappings", request.gameCode);
                SimpleHttp.dispatcher.enqueue(new KeyMappingCreateRequest(manager, url, body, onFail, onSuccess));
            } else {
                String url = ApiPaths.INSTANCE.baseUrl
                        + String.format("/api/v2/users/@me/games/%s/key_mappings/%s", request.gameCode, saveId);
                SimpleHttp.dispatcher.enqueue(new KeyMappingUpdateRequest(manager, url, body, onFail, onSuccess));
            }
        }
        // The view closes and onPlanSaved fires as soon as the request is queued, before the
        // server answers.
        hide();
        if (pendingAction != null) {
            pendingAction.listener.onPlanSaved();
        }
    }

    // returns if hasError
    public final boolean updateNameStatus(String name) {
        // Without the bound views no check is made and the name counts as valid.
        if (nameInput == null || statusText == null) {
            return false;
        }

        String nodeId = "";
        // Finds the id of a plan that already uses this name, if any.
        if (adapter != null && adapter.plans != null && name != null) {
            for (KeyMappingResponse t : adapter.plans) {
                if (name.equals(t.name)) {
                    nodeId = t.id;
                    break;
                }
            }
        }

        // name must be non-null from here on, since its length is read directly.
        boolean emptyError = name.length() == 0;
        boolean gtError = name.length() > 14;
        // A name that matches no plan would add a new one, which is refused once 18 plans exist.
        boolean gt18Error = TextUtils.isEmpty(nodeId) && adapter != null && adapter.plans != null && adapter.plans.size() >= 18;
        // Reusing a name is allowed only for the plan being saved, e.g. keeping "A" while "A" is
        // selected passes, but typing "B" while "A" is selected fails when another plan is named
        // "B".
        boolean idError = !TextUtils.isEmpty(nodeId) && !nodeId.equals(selectedPlanId);
        boolean hasError = emptyError || gtError || gt18Error || idError;
        nameInput.setSelected(hasError);
        statusText.setSelected(hasError);

        // Only one message shows, checked in this order: too long, empty, duplicate name, plan
        // limit; with no error the new-plan text shows.
        statusText.setText(
                gtError ? R.string.gaming_view_plan_selector_max_length :
                        emptyError ? R.string.gaming_view_plan_selector_not_allow_empty :
                                idError ? R.string.gaming_view_plan_selector_exist_name :
                                        gt18Error ? R.string.gaming_view_plan_selector_limit : R.string.gaming_view_plan_selector_new_plan);
        return hasError;
    }

    public final void updateDefaultLabel() {
        if (defaultLabel != null) {
            // The label is hidden for a selected plan of type 0 and in EDIT mode, and shown in
            // every other case, including when no plan is selected.
            boolean defaultLabelHidden = (selectedPlan != null
                    && selectedPlan.type == 0)
                    || (pendingAction != null && pendingAction.type == PlanAction.EDIT);
            defaultLabel.setVisibility(defaultLabelHidden ? GONE : VISIBLE);
        }
    }
}
