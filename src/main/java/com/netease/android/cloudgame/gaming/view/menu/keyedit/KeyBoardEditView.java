/*
 * Builds the on-screen key-mapping editor: a toolbar of add, add-combined, fold, reset, save and
 * exit buttons, plus an inner EditPanel that shows and edits the settings of one selected key
 * view. Toolbar clicks first close the soft keyboard and then forward to a Delegate, which does
 * the actual work; with no delegate set, those clicks do nothing else. Callers pick a key through
 * selectKeyView, which marks the view selected and fills the panel from its KeyMappingItem. Radio,
 * name, scale and spinner edits write back into that item through the panel's listeners, which
 * share the panel's keyHolder and selectedView.
 */
package com.netease.android.cloudgame.gaming.view.menu.keyedit;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatSpinner;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import gaming.menu.keymap.edit.KeyNameWatcher;
import gaming.menu.keymap.edit.KeyScaleListener;
import gaming.menu.keymap.edit.KeyStateSpinnerListener;
import gaming.menu.keymap.edit.KeyHelpSpinnerAdapter;
import app.gaming.keyview.KeyEditableView;
import app.gaming.keyview.KeyWheelContainer;
import gaming.touch.ActivityUtils;
import app.ui.timer.ActivityCallbackUtils;

import common.util.DensityUtil;

/**
 * Inflates its own layout in the constructor, so every findViewById below needs that layout's ids
 * to be present.
 */
public final class KeyBoardEditView extends FrameLayout {
    public View foldView;

    public EditPanel editPanel;
    public TextView resetButton;
    /**
     * True while the toolbar is scrolled up by onFoldClick; selectKeyView reads it to keep the
     * scroll position fixed while folded.
     */
    public boolean folded = false;
    /**
     * Kept so a second fold click can cancel a running animation before starting a new one.
     */
    public ObjectAnimator scrollAnimator = null;

    public KeyBoardEditView.Delegate delegate = null;
    public KeyBoardEditView(Context context) {
        super(context, null, 0);

        LayoutInflater.from(context).inflate(R.layout.gaming_view_keyboard_edit, this);

        // The listeners reach editPanel only when clicked, and the panel is created at the end of
        // the constructor, so the field is set by then.
        findViewById(R.id.gaming_view_keyboard_edit_exit).setOnClickListener(v -> {
            editPanel.hideKeyboard();
            if (delegate != null) {
                delegate.onExit();
            }
        });
        TextView addButton = findViewById(R.id.gaming_view_keyboard_edit_add);
        addButton.setOnClickListener(v -> {
            editPanel.hideKeyboard();
            if (delegate != null) {
                delegate.onAdd(false);
            }
        });
        setIconDrawable(addButton, R.drawable.gaming_icon_plus_green);

        addButton = findViewById(R.id.gaming_view_keyboard_edit_add_combine);
        addButton.setOnClickListener(v -> {
            editPanel.hideKeyboard();
            if (delegate != null) {
                delegate.onAdd(true);
            }
        });
        setIconDrawable(addButton, R.drawable.gaming_icon_plus_green);

        foldView = findViewById(R.id.gaming_view_keyboard_edit_fold);
        foldView.setOnClickListener(this::onFoldClick);

        resetButton = findViewById(R.id.gaming_view_keyboard_edit_reset);
        resetButton.setOnClickListener(v -> {
            editPanel.hideKeyboard();
            if (delegate != null) {
                delegate.onReset();
            }
        });
        findViewById(R.id.gaming_view_keyboard_edit_save).setOnClickListener(v -> {
            editPanel.hideKeyboard();
            if (delegate != null) {
                delegate.onSave();
            }
        });

        // Created last, after the toolbar is wired; its constructor looks up its own widgets in
        // this same inflated layout.
        editPanel = new EditPanel(this);
    }

    /**
     * setCompoundDrawables draws with the drawable's current bounds, unlike the intrinsic-bounds
     * variant, so the bounds are set first to a 13.3 dp square. The drawable always goes on the
     * left, and a null view is ignored.
     */
    public static void setIconDrawable(TextView textView, int resourceId) {
        if (textView == null) {
            return;
        }
        Drawable drawable = textView.getResources().getDrawable(resourceId);
        drawable.setBounds(0, 0, DensityUtil.dpToPx(13.3f), DensityUtil.dpToPx(13.3f));
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Holds the currently selected key: keyHolder wraps its KeyMappingItem, and selectedView is
     * the view marked selected. Listener objects receive this panel so they can read those fields.
     */
    public final class EditPanel {
        public final KeyBoardEditView editView = KeyBoardEditView.this;
        public final TextView headerText;
        public final LinearLayout editingLayout;
        public EditText nameEdit;
        public View modifyButton;
        public TextView scaleText;
        public SeekBar scaleSeekBar;
        public RadioGroup keyTypeGroup;
        public RadioButton moveRadio;
        public final AppCompatSpinner spinner;
        public final TextView spinnerNameText;

        public View selectedView;
        public KeyEditableView keyHolder = null;
        public ArrayAdapter<String> optionAdapter = null;

        /**
         * Every widget must be assigned before the closing selectView(null), because
         * setSelectedItem touches the header, editing layout, name field and keyboard on that
         * first call.
         */
        EditPanel(View parent) {
            headerText = parent.findViewById(R.id.gaming_view_keyboard_edit_header);
            editingLayout = parent.findViewById(R.id.gaming_view_keyboard_editing_layout);
            nameEdit = parent.findViewById(R.id.gaming_view_keyboard_edit_name);
            modifyButton = parent.findViewById(R.id.gaming_view_keyboard_edit_modify);
            keyTypeGroup = parent.findViewById(R.id.gaming_view_keyboard_edit_key_type);
            moveRadio = parent.findViewById(R.id.gaming_view_keyboard_edit_key_type_move);
            keyTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
                // setSelectedItem calls check() only after setting this group's visibility, so a
                // programmatic check on a hidden group returns here and leaves the item unchanged.
                // A check on a visible group does update the item and notify the delegate.
                if (keyHolder == null || keyHolder.get() == null) {
                    return;
                }
                if (keyTypeGroup.getVisibility() == GONE) {
                    return;
                }
                KeyMappingItem item = keyHolder.get();
                if (checkedId == R.id.gaming_view_keyboard_edit_key_type_default) {
                    item.setNormalKey();
                } else if (checkedId == R.id.gaming_view_keyboard_edit_key_type_lock) {
                    item.setLock();
                } else if (checkedId == R.id.gaming_view_keyboard_edit_key_type_move) {
                    item.setMouseMove();
                }
                // The item is changed in place and then pushed back through the holder so the key
                // view reflects the new mode.
                keyHolder.applyItem(item);
                delegate.onChanged();
            });
            // Gives each radio button in the group the same checkbox-style icon; other child views
            // are skipped.
            for (int i = 0; i < keyTypeGroup.getChildCount(); i++) {
                final View child = keyTypeGroup.getChildAt(i);
                if (child instanceof RadioButton) {
                    setIconDrawable(((RadioButton) child), R.drawable.gaming_icon_checkbox);
                }
            }
            parent.findViewById(R.id.gaming_view_keyboard_edit_delete)
                    .setOnClickListener(v -> {
                        hideKeyboard();
                        delegate.onDelete(selectedView);
                    });
            modifyButton.setOnClickListener(v -> {
                hideKeyboard();
                delegate.onModify(selectedView);
            });
            
            nameEdit.addTextChangedListener(new KeyNameWatcher(this, KeyBoardEditView.this));
            setIconDrawable(nameEdit, R.drawable.gaming_icon_edit_grey);

            scaleSeekBar = parent.findViewById(R.id.gaming_view_keyboard_edit_scale);
            scaleText = parent.findViewById(R.id.gaming_view_keyboard_edit_scale_text);
            scaleSeekBar.setOnSeekBarChangeListener(new KeyScaleListener(this, KeyBoardEditView.this));

            spinnerNameText = parent.findViewById(R.id.gaming_view_keyboard_edit_spinner_name);
            spinner = parent.findViewById(R.id.gaming_view_keyboard_edit_spinner);
            spinner.setOnItemSelectedListener(new KeyStateSpinnerListener(this, KeyBoardEditView.this));
            // Starts in the no-selection state: header shown, editing layout hidden, keyboard
            // closed.
            selectView(null);
        }

        /**
         * Decides from the holder which parts of the panel show, then fills them from the item.
         * For a null holder, an empty holder, or a KeyWheelContainer that reports isEditing, only
         * the header shows and the method returns early.
         */
        public final void setSelectedItem(KeyEditableView holder) {
            keyHolder = holder;
            final boolean hasData = holder != null && holder.get() != null;
            final boolean isCombinable = holder != null && ActivityUtils.isCombineKey(holder.get());
            boolean showSeekBar = false;
            if (holder != null) {
                final KeyMappingItem current = holder.get();
                int type;
                // The name field is shown for a missing item, for types 0, 15, 16,
                // and for type 10 except the start and back buttons.
                showSeekBar = current == null || (type = current.type()) == 15 || type == 0 || type == 16
                        || (type == 10 && !"button_start".equals(current.name) && !"button_back".equals(current.name));
            }
            // A wheel container that is itself editing keeps the panel in header mode even though
            // it has data.
            final boolean isEditing = hasData && !(holder instanceof KeyWheelContainer && ((KeyWheelContainer) holder).isEditing());

            headerText.setVisibility(isEditing ? GONE : VISIBLE);
            editingLayout.setVisibility(isEditing ? VISIBLE : GONE);
            nameEdit.setVisibility(showSeekBar ? VISIBLE : GONE);
            modifyButton.setVisibility(isCombinable ? VISIBLE : GONE);
            // Closes the keyboard whenever the name field is not usable, so no soft input stays
            // open over a hidden field.
            if (!isEditing || !showSeekBar) {
                hideKeyboard();
            }
            if (!isEditing) {
                return;
            }

            final KeyMappingItem item = holder.get();
            // Items of these types hide the whole key-type radio group.
            final boolean isDirectionKey = item == null
                    || item.type() == 1
                    || item.type() == 5
                    || item.type() == 6
                    || item.type() == 7
                    || item.type() == 11
                    || item.type() == 12
                    || item.type() == 13
                    || item.type() == 15
                    || item.type() == 16;
            // The move option shows only for types 0, 2, 3 and 4; any other type hides it.
            final boolean isDefaultMove = item == null
                    || (item.type() != 0 && item.type() != 2 && item.type() != 3 && item.type() != 4);
            keyTypeGroup.setVisibility(isDirectionKey ? View.GONE : View.VISIBLE);
            moveRadio.setVisibility(isDefaultMove ? View.GONE : View.VISIBLE);
            // Normal wins over lock. An item that is neither falls to move where that option
            // shows, and otherwise to default; for example a type 2 item that is neither normal
            // nor locked checks the move radio.
            keyTypeGroup.check(item.isNormalKey() ? R.id.gaming_view_keyboard_edit_key_type_default
                    : item.isLock() ? R.id.gaming_view_keyboard_edit_key_type_lock
                    : isDefaultMove ? R.id.gaming_view_keyboard_edit_key_type_default : R.id.gaming_view_keyboard_edit_key_type_move);

            nameEdit.setHint(isCombinable ? R.string.gaming_keyboard_edit_combine : R.string.gaming_keyboard_edit_key_hint);
            nameEdit.setText(item.display);
            if (showSeekBar) {
                // Puts the caret after the existing text, and only when the field is visible.
                nameEdit.setSelection(nameEdit.getText().length());
            }
            // No extract UI keeps the IME from opening a full-screen editor in landscape; Done
            // closes the keyboard and consumes the action.
            nameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            nameEdit.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    return true;
                }
                return false;
            });

            // The bar stores the scale times ten, so a scale of 3 sets progress 30, while the
            // label shows the plain 3.
            scaleSeekBar.setProgress(item.scale * 10);
            scaleText.setText(String.valueOf(item.scale));

            boolean isHalfScreen = ActivityUtils.isHalfScreenKey(item);
            // A key that is both combinable and half-screen gets the half-screen options, because
            // isHalfScreen is tested first below.
            boolean showSpinner = isCombinable || isHalfScreen;
            spinner.setVisibility(showSpinner ? VISIBLE : GONE);
            spinnerNameText.setVisibility(showSpinner ? VISIBLE : GONE);
            if (showSpinner) {
                // The adapter is made once and reused; clearing it before each refill stops
                // entries from piling up across selections.
                if (optionAdapter == null) {
                    optionAdapter = new KeyHelpSpinnerAdapter(spinner);
                    spinner.setAdapter(optionAdapter);
                }
                optionAdapter.clear();

                final @StringRes int controlNameResId;
                final @ArrayRes int controlTitleResId;
                final int index;
                if (isHalfScreen) {
                    controlNameResId = R.string.gaming_view_keyboard_edit_control_region;
                    controlTitleResId = R.array.gaming_key_position_control_name_array;
                    // Maps to the position of the chosen region in the region name array.
                    index = getHalfScreenState(item);
                } else {
                    controlNameResId = R.string.gaming_view_keyboard_edit_send_type;
                    controlTitleResId = R.array.gaming_combine_state_name_array;
                    // Position 1 means the keys are sent in order, position 0 otherwise.
                    index = item.isSendInOrder() ? 1 : 0;
                }
                spinnerNameText.setText(controlNameResId);
                optionAdapter.addAll(getResources().getStringArray(controlTitleResId));
                spinner.setSelection(index);
            }
        }

        /**
         * Left is tested first, so an item reporting both left and right returns 1; neither
         * returns 0.
         */
        public final int getHalfScreenState(KeyMappingItem  keyMappingItem) {
            if (keyMappingItem.isLeftHalfScreen()) {
                return 1;
            } else if (keyMappingItem.isRightHalfScreen()) {
                return 2;
            } else {
                return 0;
            }
        }

        /**
         * Focus is cleared after hiding the soft input so the name field stops holding the caret.
         */
        public final void hideKeyboard() {
            ActivityCallbackUtils.hideSoftInput(nameEdit);
            nameEdit.clearFocus();
        }

        /**
         * The previous view is cleared only if it differs from the new one, so reselecting the
         * same view keeps it selected. A non-key view is still marked selected, but the panel then
         * shows the no-item state.
         */
        public final void selectView(View v) {
            if (selectedView != null && selectedView != v) {
                selectedView.setSelected(false);
            }
            selectedView = v;
            if (v != null) {
                selectedView.setSelected(true);
            }
            if (v instanceof KeyEditableView) {
                setSelectedItem(((KeyEditableView) v));
            } else {
                setSelectedItem(null);
            }
        }
    }

    /**
     * Toggles folded and scrolls this view up by the fold button's top offset, or back to 0, over
     * 200 ms. Any running animation is cancelled first so two animators never drive scrollY at
     * once.
     */
    public void onFoldClick(View v) {
        editPanel.hideKeyboard();
        folded = !folded;
        v.setSelected(folded);
        final int scrollY = folded ? v.getTop() : 0;
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        scrollAnimator = ObjectAnimator.ofInt(this, "scrollY", scrollY);
        scrollAnimator.setDuration(200);
        scrollAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scrollAnimator.start();
    }

    /**
     * While folded, the scroll jumps straight to 102 dp when a view is selected, or 91 dp when the
     * selection is cleared, with no animation.
     */
    public final void selectKeyView(View v) {
        editPanel.selectView(v);
        if (folded && foldView != null) {
            setScrollY(DensityUtil.dpToPxInt(v == null ? 91 : 102));
        }
    }

    public final void setDelegate(KeyBoardEditView.Delegate delegate) {
        this.delegate = delegate;
    }

    public void setKeyboardType(InputView.KeyBoardType keyboardType) {
        if (editPanel == null ) {
            return;
        }
        // Key-and-mouse mode picks the header text that mentions wheel support; any other type
        // uses the plain header.
        final boolean isKeyMouseMode = keyboardType == InputView.KeyBoardType.KEY_MOUSE;
        final TextView headerText = editPanel.headerText;
        final int headerResId = isKeyMouseMode ? R.string.gaming_view_keyboard_edit_support_wheel_header
                : R.string.gaming_view_keyboard_edit_header;
        // Each point holds the start (x) and length (y) of a highlighted range
        final Point[] highlights = new Point[] {
                new Point(0, 4),
                new Point(13, 4),
        };
        if (headerText != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(CGApp.getContext().getString(headerResId));
            for (Point point : highlights) {
                // Each span ends at x plus y, exclusive, so the point (13, 4) colours characters
                // 13 to 16 of the header.
                builder.setSpan(new ForegroundColorSpan(0xFFFC3B82), point.x, point.x + point.y,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            headerText.setText(builder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Only changes the reset button's label; the reset action itself stays with the delegate.
     */
    public final void setMultiPlan(boolean isSupported) {
        resetButton.setText(isSupported
                ? R.string.gaming_view_keyboard_edit_reset_multi
                : R.string.gaming_view_keyboard_edit_reset);
    }

    /**
     * Receives the editor's actions. Toolbar actions arrive after hideKeyboard; onDelete and
     * onModify get the panel's selectedView, and onChanged follows a key-type change.
     */
    public interface Delegate {
        void onAdd(boolean isCombine);
        boolean onShouldSwitch(boolean showEdit);
        void onModify(View item);
        void onDelete(View item);
        void onReset();

        void onSave();
        void onChanged();
        void onExit();

        void onKeyNameChanged(KeyMappingItem item, String name);
    }
}
