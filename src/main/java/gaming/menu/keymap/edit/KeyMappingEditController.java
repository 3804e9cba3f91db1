/*
 * Multi-plan key editing: the key editor is attached with this controller as its delegate and
 * multiPlan true, so editor callbacks arrive here. Adding, deleting, modifying, renaming,
 * half-screen checks and change tracking are forwarded to an inner KeyEditModeHandler, while save,
 * exit, reset and back go through the plan selector. The shared planListener answers plan choices
 * by selecting and loading mappings or by switching edit mode on and off.
 */
package gaming.menu.keymap.edit;

import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.menu.PlanSelectorView;
import com.netease.android.cloudgame.gaming.view.menu.keyedit.KeyBoardEditView;

import app.EnhanceSdk;
import gaming.ui.QuitDialogView;

import java.util.ArrayList;

public final class KeyMappingEditController extends EditModeHandlerBase implements KeyBoardEditView.Delegate {

    public final VirtualKeyMouseJoyPadView gamingView;
    public final KeyEditModeHandler keyEditDelegate;

    public KeyMappingEditController(VirtualKeyMouseJoyPadView gamingView) {
        this.gamingView = gamingView;
        keyEditDelegate = new KeyEditModeHandler(gamingView);
    }

    /**
     * onPlanSaved reopens the plan list with this same listener, so the plan screen comes back
     * after each save.
     */
    public final PlanSelectorView.PlanListener planListener = new PlanSelectorView.PlanListener() {
        @Override
        public void onPlanSelected(String plan) {
            // The plan is selected before keys are loaded, and the loaded list then replaces the
            // view's keys.
            gamingView.getKeyMapping().selectMapping(plan);
            gamingView.getKeyMapping().loadKeys(list -> gamingView.reloadKeyItems(list, false));
        }

        @Override
        public void onPlanCleared() {
            // Clearing a plan starts editing from an empty layout.
            gamingView.reloadKeyItems(new ArrayList<>(), false);
            gamingView.setEditMode(true);
        }

        @Override
        public void onPlanUsed(String plan) {
            gamingView.setEditMode(true);
        }

        @Override
        public void onPlanSaved() {
            gamingView.setEditMode(false);
            PlanSelectorView.showPlanList(planListener, gamingView.status);
        }

        @Override
        public void onDismiss() {
            gamingView.setEditMode(false);
        }
    };


    @Override
    public void onKeyNameChanged(KeyMappingItem info, String preName) {
        keyEditDelegate.onKeyNameChanged(info, preName);
    }

    @Override
    public boolean onShouldSwitch(boolean onLeft) {
        return keyEditDelegate.onShouldSwitch(onLeft);
    }

    /**
     * Unlike the single-plan handler, saving always opens the save-plan dialog with the current
     * keys, whether or not anything changed.
     */
    @Override
    public final void onSave() {
        PlanSelectorView.showSavePlan(planListener, gamingView.status, gamingView.keyMappingItems);
    }

    @Override
    public final void onAdd(boolean isCombine) {
        keyEditDelegate.onAdd(isCombine);
    }

    @Override
    public void onDelete(View keyView) {
        keyEditDelegate.onDelete(keyView);
    }

    @Override
    public void onModify(View keyView) {
        keyEditDelegate.onModify(keyView);
    }

    /**
     * Confirming reloads the default keys through KeyMappingResetListener, which passes true to
     * reloadKeyItems.
     */
    @Override
    public final void onReset() {
        new QuitDialogView.QuitItem(EnhanceSdk.getContext().getString(R.string.gaming_keyboard_edit_reset),
                EnhanceSdk.getContext().getString(R.string.gaming_quit_sure), "",
                EnhanceSdk.getContext().getString(R.string.gaming_quit_cancel),
                v -> gamingView.getKeyMapping().loadDefaultKeys(new KeyMappingResetListener(this)),
                NoOpClickListener.INSTANCE)
                .show();
    }

    @Override
    public void onChanged() {
        keyEditDelegate.onChanged();
    }

    /**
     * Always asks, whatever hasUnsavedChanges says. Not saving loads stored keys into an
     * UnsavedListCallback and then runs onPlanSaved, which leaves edit mode and reopens the plan
     * list; saving opens the save-plan dialog.
     */
    @Override
    public final void onExit() {
        QuitDialogView.QuitItem quitItem = new QuitDialogView.QuitItem(EnhanceSdk.getContext().getString(R.string.gaming_keyboard_edit_title_quit), null);
        quitItem.cancelText = EnhanceSdk.getContext().getString(R.string.gaming_keyboard_edit_not_save);
        quitItem.cancelListener = v -> {
            gamingView.getKeyMapping().loadKeys(new UnsavedListCallback(this));
            planListener.onPlanSaved();
        };
        quitItem.sureText = EnhanceSdk.getContext().getString(R.string.gaming_keyboard_edit_save);
        quitItem.sureListener = v -> {
            PlanSelectorView.showSavePlan(planListener, gamingView.status, gamingView.keyMappingItems);
        };
        quitItem.show();
    }

    /**
     * When shown, keys are loaded at most once per view, guarded by keyMappingLoaded, which is set
     * before the load starts; then the plan list opens and the back press is consumed.
     */
    @Override
    public boolean onBackPressed(boolean shown) {
        if (shown) {
            if (!gamingView.keyMappingLoaded) {
                gamingView.keyMappingLoaded = true;
                gamingView.getKeyMapping().loadKeys(keyMappingItems -> gamingView.applyKeyItems(true, keyMappingItems));
            }
            PlanSelectorView.showPlanList(planListener, gamingView.status);
            return true;
        }
        return false;
    }

    /**
     * Passing this as delegate routes editor callbacks to the controller rather than to the inner
     * handler.
     */
    @Override
    public void attachEditor(FrameLayout vgKeyView, boolean show) {
        keyEditDelegate.showEditor(vgKeyView, show, this, true);
    }

    @Override
    public final void setUnsavedChanges(boolean hasChange) {
        keyEditDelegate.setUnsavedChanges(hasChange);
    }

    @Override
    public final void selectKeyView(View keyView) {
        keyEditDelegate.selectKeyView(keyView);
    }
}
