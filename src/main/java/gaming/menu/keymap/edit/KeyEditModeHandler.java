/*
 * Drives single-layout key editing for the virtual key, mouse and joypad view: the
 * KeyBoardEditView calls back into it to add, replace, delete and rename keys. The
 * hasUnsavedChanges flag, set by onChanged or setUnsavedChanges, decides whether save and exit
 * first post a confirmation dialog or leave edit mode at once. Saving writes the view's current
 * keyMappingItems through the key-mapping controller. Discarding reloads a stored list and then
 * leaves edit mode. The editor view is created lazily by showEditor and reused afterwards.
 */
package gaming.menu.keymap.edit;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.gaming.view.menu.MenuView;
import com.netease.android.cloudgame.gaming.view.menu.keyedit.KeyBoardEditView;

import app.EnhanceSdk;
import app.event.EventBusHolder;
import app.gaming.keymapping.KeyMappingController;
import app.gaming.keymapping.SingleKeyMappingManager;
import app.gaming.keyview.HalfScreenOverlay;
import app.gaming.keyview.KeyEditableView;
import app.gaming.keyview.KeyItemView;
import gaming.touch.ActivityUtils;
import gaming.touch.SlotIndexTracker;
import gaming.ui.QuitDialogView;

import java.util.ArrayList;
import java.util.Iterator;

public final class KeyEditModeHandler extends EditModeHandlerBase implements KeyBoardEditView.Delegate {

    /**
     * Set true by onChanged and read by onSave and onExit to decide whether a confirmation dialog
     * is needed first.
     */
    public boolean hasUnsavedChanges = false;
    /**
     * Null until showEditor first runs with show true, so every method that uses it checks for
     * null.
     */
    public KeyBoardEditView editorView;
    public final VirtualKeyMouseJoyPadView gamingView;


    public KeyEditModeHandler(VirtualKeyMouseJoyPadView gamingView) {
        this.gamingView = gamingView;
    }

    /**
     * Moves the slot mark from the old name to the new one: the index parsed from preKeyName is
     * released, then the index found for the renamed item is marked used.
     */
    @Override
    public void onKeyNameChanged(KeyMappingItem simpleKeyView, String preKeyName) {
        // only keys of type 15 hold a numbered slot
        SlotIndexTracker numbers = gamingView.keyNameAllocator;
        if (simpleKeyView.type() != 15) {
            return;
        }
        int number = numbers.parseIndex(preKeyName);
        numbers.releaseSlot(number);
        number = numbers.indexOfItem(simpleKeyView);

        // Slots 1 to 99 map to slotUsed[0..98]; for example index 7 sets slotUsed[6], while 0 or
        // anything above 99 marks nothing.
        if (number >= 1 && number <= 99) {
            numbers.slotUsed[number - 1] = true;
        }
    }

    /**
     * Refuses the switch when any tracked half-screen key already sits on the requested side, left
     * when onLeft and otherwise right; with no half-screen helper every switch is allowed.
     */
    @Override
    public boolean onShouldSwitch(boolean onLeft) {
        HalfScreenOverlay mHalfScreenHelper = gamingView.halfScreenHelper;
        if (mHalfScreenHelper == null) {
            return true;
        }
        Iterator<KeyItemView> iterator = mHalfScreenHelper.halfScreenKeys.iterator();
        while (iterator.hasNext()) {
            // Entries whose get() returns null are skipped rather than blocking the switch.
            KeyMappingItem item = iterator.next().get();
            if (item != null && (onLeft && item.isLeftHalfScreen() || !onLeft && item.isRightHalfScreen())) {
                return false;
            }
        }
        return true;
    }

    /**
     * With pending changes the confirmation item is posted on the event bus rather than shown
     * directly, and its save-and-back action calls saveAndExit; without changes edit mode ends
     * immediately.
     */
    @Override
    public final void onSave() {
        if (hasUnsavedChanges) {
            QuitDialogView.QuitItem quitItem = new QuitDialogView.QuitItem(
                    EnhanceSdk.getContext().getString(R.string.gaming_virtual_setting_save_and_back),
                    EnhanceSdk.getContext().getString(R.string.gaming_virtual_setting_save), "",
                    EnhanceSdk.getContext().getString(R.string.gaming_quit_cancel),
                    v -> saveAndExit(),
                    CancelClickListener.INSTANCE
            );
            EventBusHolder.INSTANCE.post(quitItem);
        } else {
            gamingView.setEditMode(false);
        }
    }

    /**
     * Opens the key picker for the current status with isCombine passed through; the chosen key is
     * handed to addKeyItem.
     */
    @Override
    public final void onAdd(boolean isCombine) {
        KeySelectorView.showAddKey(key -> gamingView.addKeyItem(key), gamingView.status, isCombine);
    }

    @Override
    public void onDelete(View keyView) {
        gamingView.removeKeyItem(keyView);
    }

    /**
     * keyView must be a KeyEditableView, or the cast throws. Builds a replace-key title around the
     * key's display name, highlights that name, and opens the picker; the chosen key replaces the
     * old one through replaceKeyItem.
     */
    @Override
    public void onModify(View keyView) {
        KeyEditableView editableView = (KeyEditableView) keyView;
        KeyMappingItem item = editableView.get();
        String keyName = ActivityUtils.getDisplayName(item);
        String title = EnhanceSdk.getContext().getString(R.string.gaming_virtual_setting_title_replace, keyName);
        String[] highlights = {keyName};
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        for (int i = 0; i < highlights.length; i++) {
            String highlight = highlights[i];
            // An empty display name is left unhighlighted.
            if (!TextUtils.isEmpty(highlight)) {
                ActivityUtils.highlightText(0, builder, title, 0, highlight);
            }
        }
        KeySelectorView.showReplaceKey(key -> gamingView.replaceKeyItem(keyView, editableView, item, key),
                gamingView.status, builder, item.isCombine(), item);
    }

    /**
     * Unlike onSave, this dialog is shown directly; confirming loads the default keys and hands
     * them to a SavedListCallback bound to this handler.
     */
    @Override
    public final void onReset() {
        final QuitDialogView.QuitItem quit = new QuitDialogView.QuitItem(
                EnhanceSdk.getContext().getString(R.string.gaming_virtual_setting_reset_default),
                EnhanceSdk.getContext().getString(R.string.gaming_quit_sure), "",
                EnhanceSdk.getContext().getString(R.string.gaming_quit_cancel), v -> gamingView.getKeyMapping().loadDefaultKeys(new SavedListCallback(this)),
                DismissClickListener.INSTANCE
        );
        quit.show();
    }

    @Override
    public void onChanged() {
        hasUnsavedChanges = true;
    }

    /**
     * Same shape as onSave, but the second button is the give-out choice, which discards edits
     * through onGiveOutClicked instead of cancelling.
     */
    @Override
    public final void onExit() {
        if (hasUnsavedChanges) {
            QuitDialogView.QuitItem quitItem = new QuitDialogView.QuitItem(EnhanceSdk.getContext().getString(R.string.gaming_keyboard_edit_title_save),
                    EnhanceSdk.getContext().getString(R.string.gaming_keyboard_edit_save), "",
                    EnhanceSdk.getContext().getString(R.string.gaming_keyboard_edit_giveout),
                    v -> saveAndExit(),  this::onGiveOutClicked
            );
            EventBusHolder.INSTANCE.post(quitItem);
        } else {
            gamingView.setEditMode(false);
        }
    }

    /**
     * Clears the editor's selection when it is being hidden, and never consumes the back press.
     */
    @Override
    public boolean onBackPressed(boolean shown) {
        if (editorView != null && !shown) {
            editorView.selectKeyView(null);
        }
        return false;
    }

    /**
     * Single-plan editing: this handler is the editor's delegate and multiPlan is false.
     */
    @Override
    public void attachEditor(FrameLayout vgKeyView, boolean show) {
        showEditor(vgKeyView, show, this, false);
    }

    @Override
    public final void setUnsavedChanges(boolean hasChange) {
            hasUnsavedChanges = hasChange;
    }

    @Override
    public final void selectKeyView(View keyView) {
        if (editorView != null) {
            editorView.selectKeyView(keyView);
        }
    }

    /**
     * Last step of discarding edits: the view is reloaded with the stored list, passing false as
     * the second argument, and edit mode ends.
     */
    public void applyKeyList(ArrayList allKeys) {
        gamingView.reloadKeyItems(allKeys, false);
        gamingView.setEditMode(false);
    }

    /**
     * Restores the last stored layout. Without a runtime request nothing is reloaded and only the
     * ball event is posted. Cloud PC sessions load the selected keys through the cloud repository
     * with a ReplaceListCallback; otherwise the list is read from the local repository here and
     * applied at once.
     */
    public void onGiveOutClicked(View view) {
        final KeyMappingController controller = gamingView.getKeyMapping();
        final ReplaceListCallback callback = new ReplaceListCallback(this);
        if (controller.runtimeRequest != null) {
            if (controller.cloudPc) {
                controller.getCloudRepo().loadSelectedKeys(controller.status, controller.runtimeRequest, callback);
            } else {
                SingleKeyMappingManager localRepo = controller.getMappingRepo();
                KeySelectorView.Status status = controller.status;
                ArrayList list = new ArrayList<>();
                KeyMappingResponse.AllKeyMappingResponse allResponse = localRepo.allMappings;
                if (allResponse != null) {
                    KeyMappingResponse selectedOrUser;
                    // Prefers the selected mapping when one exists for this status, else the user
                    // mapping; KEYBOARD status takes a cloned key array, any other status the
                    // cloned joypad array, and a missing mapping gives an empty list.
                    if (allResponse.getSelected(KeySelectorView.Status.KEYBOARD.equals(status)) != null) {
                        selectedOrUser = allResponse.getSelectedOrUser(KeySelectorView.Status.KEYBOARD.equals(status));
                    } else {
                        selectedOrUser = allResponse.getUser();
                    }
                    list = selectedOrUser == null ? new ArrayList<>()
                            : KeySelectorView.Status.KEYBOARD.equals(status) ? selectedOrUser.cloneKeyArray()
                            : selectedOrUser.cloneJoyPadArray();
                }
                callback.owner.applyKeyList(list);
            }
        }
        // Posted in every case, including when no runtime request exists.
        BallView.Event event = new BallView.Event();
        EventBusHolder.INSTANCE.post(event);
    }

    /**
     * Creates the editor on the first call with show true, then on every call after creation sets
     * its visibility and clears its selection; with show false before creation nothing happens.
     */
    public void showEditor(FrameLayout vgKeyView, boolean show, KeyBoardEditView.Delegate delegate, boolean multiPlan) {
        if (show && editorView == null) {
            // prefer the MenuView next to the key layout's parent as the host
            ViewGroup menu = vgKeyView;
            // Example: for vgKeyView inside parent inside grandParent, the first MenuView child of
            // grandParent hosts the editor, otherwise vgKeyView itself does.
            if (vgKeyView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) vgKeyView.getParent();
                if (parent.getParent() instanceof ViewGroup) {
                    ViewGroup grandParent = (ViewGroup) parent.getParent();
                    for (int i = 0; i < grandParent.getChildCount(); i++) {
                        View child = grandParent.getChildAt(i);
                        if (child instanceof MenuView) {
                            menu = (ViewGroup) child;
                            break;
                        }
                    }
                }
            }
            editorView = new KeyBoardEditView(vgKeyView.getContext());
            editorView.setDelegate(delegate);
            editorView.setMultiPlan(multiPlan);
            editorView.setKeyboardType(gamingView.keyBoardType);
            // Index 0 makes the editor the host's first child, so it draws beneath the host's
            // other children.
            menu.addView(editorView, 0);
        }
        if (editorView != null) {
            editorView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (editorView != null) {
            editorView.selectKeyView(null);
        }
    }

    /**
     * Saves with a null callback, so no result comes back here, then leaves edit mode.
     */
    public void saveAndExit() {
        gamingView.getKeyMapping().saveKeys(gamingView.keyMappingItems, null);
        gamingView.setEditMode(false);
    }
}
