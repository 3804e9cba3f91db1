/*
 * Drives the on-screen keyboard editor for a virtual key, mouse and joypad view in one of two
 * modes. onBackPressed picks the mode and stores it in editing: true for a cloud PC mapping or
 * when the mapping repo has a default entry, in which case save, exit and reset run plan-based
 * flows with dialogs and the plan selector. When editing is false, each of those calls is passed
 * to the KeyEditModeHandler instead. Unsaved changes live in that handler's hasUnsavedChanges
 * flag, and attachEditor, onSave, onExit and onReset read whatever editing value the last
 * onBackPressed left.
 */
package gaming.menu.keymap.edit;

import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.gaming.view.menu.PlanSelectorView;
import com.netease.android.cloudgame.gaming.view.menu.keyedit.KeyBoardEditView;

import app.EnhanceSdk;
import app.gaming.keymapping.KeyMappingController;
import app.gaming.keymapping.SingleKeyMappingManager;
import gaming.ui.QuitDialogView;
import app.event.EventBusHolder;

import java.util.ArrayList;

public final class KeyEditPresenter extends EditModeHandlerBase implements KeyBoardEditView.Delegate {
  public final VirtualKeyMouseJoyPadView joyPadView;
  public final KeyEditModeHandler editHelper;
  /**
   * Set only in onBackPressed, so it stays false until that has run once.
   */
  public boolean editing;

  public KeyEditPresenter(VirtualKeyMouseJoyPadView menu) {
    this.joyPadView = menu;
    this.editHelper = new KeyEditModeHandler(menu);
  }

  @Override
  public boolean onBackPressed(boolean userTriggered) {
    KeyMappingController mappingController = this.joyPadView.getKeyMapping();
    // Recomputed on every call, so a change of mapping takes effect at the next back press.
    this.editing = mappingController.cloudPc;
    if (!this.editing) {
      SingleKeyMappingManager manager = mappingController.getMappingRepo();
      this.editing = manager.hasDefaultEntry(manager.allMappings);
    }
    if (userTriggered && this.editing) {
      VirtualKeyMouseJoyPadView gamingView = this.joyPadView;
      // This path fetches and applies the keys only the first time, while keyMappingLoaded is
      // still false.
      if (!gamingView.keyMappingLoaded) {
        gamingView.keyMappingLoaded = true;
        gamingView.getKeyMapping().loadKeys(keys -> gamingView.applyKeyItems(true, keys));
      }
      // Returning true tells the caller that the back press was consumed by opening the plan
      // selector.
      PlanSelectorView.show(this.planListener, this.joyPadView.status);
      return true;
    } else {
      KeyBoardEditView editorView = this.editHelper.editorView;
      // A back press not started by the user clears the key selection before the caller goes on.
      if (editorView != null && !userTriggered) {
        editorView.selectKeyView(null);
      }
      return false;
    }
  }

  @Override
  public void attachEditor(FrameLayout overlay, boolean landscape) {
    // The current mode is passed on so that the editor is set up for that mode.
    this.editHelper.showEditor(overlay, landscape, this, this.editing);
  }

  @Override
  public final void onSave() {
    if (this.editing) {
      // With no unsaved changes, saving just goes back to the plan selector through onPlanSaved.
      if (this.editHelper.hasUnsavedChanges) {
        this.confirmSave();
      } else {
        this.planListener.onPlanSaved();
      }
    } else {
      this.editHelper.onSave();
    }
  }

  @Override
  public final void onAdd(boolean flat) {
    VirtualKeyMouseJoyPadView gamingView = this.editHelper.gamingView;
    // The chosen key is added to the edit handler's view; flat is passed through to the selector.
    KeySelectorView.show(
        key -> gamingView.addKeyItem(key),
        gamingView.status,
        flat);
  }

  @Override
  public final void onExit() {
    if (this.editing) {
      // Leaving with changes asks first: not saving reloads the stored keys through
      // KeyMappingApplyListener and returns to the plan list, while saving goes through
      // confirmSave.
      if (this.editHelper.hasUnsavedChanges) {
        String title = EnhanceSdk.getContext().getString(R.string.gaming_keyboard_edit_title_quit);
        QuitDialogView.QuitItem dialog = new QuitDialogView.QuitItem(title, null);
        String leftLabel = EnhanceSdk.getContext().getString(R.string.gaming_keyboard_edit_not_save);
        View.OnClickListener leftAction = view -> {
          this.joyPadView.getKeyMapping().loadKeys(new KeyMappingApplyListener(this));
          this.planListener.onPlanSaved();
        };
        dialog.cancelText = leftLabel;
        dialog.cancelListener = leftAction;
        String rightLabel = EnhanceSdk.getContext().getString(R.string.gaming_keyboard_edit_save);
        View.OnClickListener rightAction = view -> this.confirmSave();
        dialog.sureText = rightLabel;
        dialog.sureListener = rightAction;
        dialog.show();
      } else {
        // With nothing changed, the stored keys are reloaded with the flag false and the plan
        // selector is shown again.
        this.joyPadView.getKeyMapping().loadKeys(
            key -> this.joyPadView.reloadKeyItems(key, false));
        this.planListener.onPlanSaved();
      }
    } else {
      this.editHelper.onExit();
    }
  }

  @Override
  public final void onReset() {
    if (this.editing) {
      String title = EnhanceSdk.getContext().getString(R.string.gaming_keyboard_edit_reset);
      String message = EnhanceSdk.getContext().getString(R.string.gaming_quit_sure);
      String cancelText = EnhanceSdk.getContext().getString(R.string.gaming_quit_cancel);
      // Confirming a reset marks the mapping changed and loads the default keys with sync when the
      // selected type is 1; for any other type it reloads the keys through
      // KeyMappingOverwriteListener. Cancelling does nothing.
      new QuitDialogView.QuitItem(title, message, "", cancelText,
          view -> {
            if (this.joyPadView.getKeyMapping().getSelectedType() == 1) {
              this.onChanged();
              this.joyPadView.getKeyMapping().loadDefaultKeysWithSync(new ResetListCallback(this), false);
            } else {
              this.joyPadView.getKeyMapping().loadKeys(new KeyMappingOverwriteListener(this));
            }
          }, NoOpClickListener.INSTANCE).show();
    } else {
      this.editHelper.onReset();
    }
  }

  @Override
  public final void selectKeyView(View view) {
    // The editor view may not exist yet, so the call is dropped while it is null.
    KeyBoardEditView editorView = this.editHelper.editorView;
    if (editorView != null) {
      editorView.selectKeyView(view);
    }
  }

  @Override
  public void onChanged() {
    // onChanged and setUnsavedChanges both write the same flag on the edit handler, which onSave
    // and onExit read.
    this.editHelper.hasUnsavedChanges = true;
  }

  @Override
  public final void setUnsavedChanges(boolean z) {
    this.editHelper.hasUnsavedChanges = z;
  }

  @Override
  public void onKeyNameChanged(KeyMappingItem item, String name) {
    this.editHelper.onKeyNameChanged(item, name);
  }

  @Override
  public void onModify(View keyView) {
    this.editHelper.onModify(keyView);
  }

  @Override
  public void onDelete(View keyView) {
    // Removes the key view directly from the edit handler's gaming view.
    this.editHelper.gamingView.removeKeyItem(keyView);
  }

  @Override
  public boolean onShouldSwitch(boolean left) {
    return this.editHelper.onShouldSwitch(left);
  }

  /**
   * Callbacks from the plan selector: the helper overlay is shown when a plan is used or cleared,
   * and hidden when one is saved or the selector is dismissed.
   */
  public final PlanSelectorView.PlanListener planListener = new PlanSelectorView.PlanListener() {
    @Override
    public void onPlanSelected(String planId) {
      // The plan is selected first and the keys are then loaded, and the loaded keys replace the
      // view's key items.
      KeyEditPresenter.this.joyPadView.getKeyMapping().selectMapping(planId);
      KeyEditPresenter.this.joyPadView.getKeyMapping().loadKeys(
          key -> KeyEditPresenter.this.joyPadView.reloadKeyItems(key, false));
    }

    @Override
    public void onPlanUsed(String planId) {
      KeyEditPresenter.this.joyPadView.setHelperVisible(true);
    }

    @Override
    public void onPlanSaved() {
      KeyEditPresenter.this.joyPadView.setHelperVisible(false);
      PlanSelectorView.show(KeyEditPresenter.this.planListener, KeyEditPresenter.this.joyPadView.status);
    }

    @Override
    public void onPlanCleared() {
      // Clearing a plan empties the view by reloading it with a new empty list.
      KeyEditPresenter.this.joyPadView.reloadKeyItems(new ArrayList<>(), false);
      KeyEditPresenter.this.joyPadView.setHelperVisible(true);
    }

    @Override
    public void onDismiss() {
      KeyEditPresenter.this.joyPadView.setHelperVisible(false);
    }
  };

  public final void saveKeyMapping() {
    KeyMappingController mappingController = this.joyPadView.getKeyMapping();
    // The save callback selects the plan id it receives and opens the plan selector again;
    // meanwhile the helper is hidden and the selector opened at once, without waiting for the
    // save.
    mappingController.saveKeys(
        this.joyPadView.keyMappingItems,
        (response, planId) -> {
          mappingController.selectMapping(planId);
          PlanSelectorView.show(this.planListener, this.joyPadView.status);
        });
    this.joyPadView.setHelperVisible(false);
    PlanSelectorView.show(this.planListener, this.joyPadView.status);
  }

  public final void confirmSave() {
    // Only selected type 0 needs confirmation; that dialog is posted on the event bus, its confirm
    // action saves and its cancel uses IgnoreClickListener.
    boolean needConfirm = this.joyPadView.getKeyMapping().getSelectedType() == 0;
    if (needConfirm) {
      EventBusHolder.bus.post(new QuitDialogView.QuitItem(
          EnhanceSdk.getContext().getString(R.string.gaming_virtual_setting_save_and_replace),
          EnhanceSdk.getContext().getString(R.string.gaming_virtual_setting_save),
          "",
          EnhanceSdk.getContext().getString(R.string.gaming_quit_cancel),
          view -> this.saveKeyMapping(),
          IgnoreClickListener.INSTANCE
      ));
    } else {
      this.saveKeyMapping();
    }
  }
}
