/*
 * Shows one gamepad button as a background plus up to two text labels, and passes its touches to a
 * KeyTouchHandler unless it is in edit mode, where they go to a DragHandler. applyItem chooses the
 * label text, background drawable and size from the item's name. updateLabels switches between
 * one-label mode (nameLabel only) and two-label mode, where nameLabel shows the item's display
 * text and valueLabel shows the button name. setTextShown later flips between these modes using
 * the labels' current contents.
 */
package app.gaming.keyview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import gaming.touch.ActivityUtils;
import gaming.touch.LayoutUtils;

/**
 * 手柄按钮, 支持主动隐藏 label
 */
public final class GamepadButtonView extends LinearLayout
        implements KeyEditableView, View.OnTouchListener, DisplayToggleListener {

    @NonNull
    public final TextView nameLabel;
    @NonNull
    public final TextView valueLabel;
    @NonNull
    public final KeyTouchHandler buttonHelper;
    public HalfScreenProvider editListener = null;
    public boolean editMode = false;
    /**
     * Global label toggle from setTextShown; two-label mode is allowed only while this is true.
     */
    public boolean labelVisible = true;
    public KeyMappingItem keyItem;
    public DragHandler touchHelper;

    public GamepadButtonView(@NonNull Context context) {
        super(context, null, 0);
        nameLabel = new AppCompatTextView(context, null);
        nameLabel.setTextColor(0xFFFFFFFF);
        addView(nameLabel);
        valueLabel = new AppCompatTextView(context, null);
        valueLabel.setTextColor(0x80E7E7E7);
        // -2 is WRAP_CONTENT; the -1dp top margin pulls the second label slightly up under the
        // first.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.topMargin = -LayoutUtils.dpToPx(1);
        addView(valueLabel, params);
        // The handler receives this view and both labels, so the press and lock handling below
        // works through it.
        buttonHelper = new KeyTouchHandler(this, nameLabel, valueLabel);

        setBackgroundResource(R.drawable.gaming_icon_normalkey_bg);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        setOnTouchListener(this);
    }

    @Override
    public void setTextShown(boolean visible) {
        labelVisible = visible;
        if (keyItem != null) {
            // The current mode is read from valueLabel's visibility; in two-label mode the button
            // name lives in valueLabel, otherwise in nameLabel, so `text` is always the button
            // name.
            boolean showSecond = valueLabel.getVisibility() == View.VISIBLE;
            TextView label = showSecond ? valueLabel : nameLabel;
            CharSequence text = label.getText();
            boolean textVisible = !TextUtils.isEmpty(text)
                    && !TextUtils.isEmpty(keyItem.display)
                    && labelVisible;
            // Rebuilds the labels only when the mode has to change, so repeated calls with the
            // same flag do nothing.
            if (showSecond != textVisible) {
                updateLabels(keyItem, text, textVisible);
            }
        }
    }

    @Override
    @NonNull
    public KeyEditableView bind(@NonNull KeyMappingItem item, boolean edit, HalfScreenProvider listener) {
        keyItem = item;
        editListener = listener;
        touchHelper = new DragHandler(item, editListener);
        applyItem(item);
        setEdit(edit);
        setScale(item.scale);
        return this;
    }

    @Nullable
    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    @Override
    public final boolean applyItem(@NonNull KeyMappingItem item) {
        // Items of another type, or with no name, are rejected without touching the view.
        if (!item.oneOfType(10) || TextUtils.isEmpty(item.name)) {
            return false;
        }

        buttonHelper.bindItem(item);
        // Strips the prefix and upper-cases, e.g. "button_lb" becomes "LB".
        String labelFristName = item.name.replace("button_", "").toUpperCase();
        String labelSecondName = "";
        boolean isShowDisplay = false;
        switch (item.name) {
            case "button_back":
                // For back and start the second name stays empty, so this is always false and
                // updateLabels below blanks nameLabel; the button shows only its background icon.
                isShowDisplay = !TextUtils.isEmpty(labelSecondName) && !TextUtils.isEmpty(item.display) && labelVisible;
                setBackgroundResource(R.drawable.gaming_icon_sj_select);
                break;
            case "button_start":
                isShowDisplay = !TextUtils.isEmpty(labelSecondName) && !TextUtils.isEmpty(item.display) && labelVisible;
                setBackgroundResource(R.drawable.gaming_icon_sj_start);
                break;
            case "button_lb":
            case "button_lt":
            case "button_rb":
            case "button_rt":
                labelSecondName = labelFristName;
                // For these cases labelVisible is not checked here but is applied to the call
                // below.
                isShowDisplay = !TextUtils.isEmpty(labelSecondName) && !TextUtils.isEmpty(item.display);
                setBackgroundResource(R.drawable.gaming_icon_sj_oval);
                break;
            default:
                labelSecondName = labelFristName;
                isShowDisplay = !TextUtils.isEmpty(labelSecondName) && !TextUtils.isEmpty(item.display);
                setBackgroundResource(R.drawable.gaming_icon_normalkey_bg);
                break;
        }

        updateLabels(item, labelSecondName, isShowDisplay && labelVisible);
        // Size is applied only when the parent is a FrameLayout; otherwise the current layout size
        // is kept.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.width = getButtonWidth(item.name);
            params.height = getButtonHeight(item.name);
            setLayoutParams(params);
        }

        return true;
    }

    /**
     * Heights by name: back/start 22dp, shoulder buttons 32dp, anything else 40dp; e.g.
     * "button_lt" ends up 44x32dp with getButtonWidth.
     */
    public static int getButtonHeight(String name) {
        switch (name) {
            case "button_back":
            case "button_start":
                return LayoutUtils.dpToPx(22);
            case "button_lb":
            case "button_lt":
            case "button_rb":
            case "button_rt":
                return LayoutUtils.dpToPx(32);
            default:
                return LayoutUtils.dpToPx(40);
        }
    }

    public static int getButtonWidth(String name) {
        switch (name) {
            case "button_back":
            case "button_start":
            case "button_lb":
            case "button_lt":
            case "button_rb":
            case "button_rt":
                return LayoutUtils.dpToPx(44);
            default:
                return LayoutUtils.dpToPx(40);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the pressed flag and drops any pending lock callback posted on the label view, so
        // it cannot run after the button leaves the window.
        buttonHelper.pressed = false;
        if (buttonHelper.lockRunnable != null) {
            buttonHelper.labelView.removeCallbacks(buttonHelper.lockRunnable);
        }
        buttonHelper.pressed = false;
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (editMode && touchHelper != null) {
            touchHelper.handleDrag(view, event);
            return true;
        }

        return buttonHelper.handleTouch(view, event);
    }

    @Override
    public final void setEdit(boolean edit) {
        editMode = edit;
        if (edit && editListener != null) {
            super.setOnClickListener(new EditClickListener(editListener));
        } else {
            super.setOnClickListener(null);
        }
        // Entering edit mode releases a locked key so it does not stay held while the layout is
        // being edited.
        if (edit) {
            buttonHelper.unlockIfLocked();
        }
    }

    @Override
    public void setScale(int scale) {
        ActivityUtils.applyScale(this, scale);
        if (keyItem != null) {
            keyItem.scale = scale;
        }
    }

    /**
     * The parameter named firstLabel is the button name; in two-label mode it goes to valueLabel
     * and the item's display text takes nameLabel.
     */
    public final void updateLabels(final KeyMappingItem item, CharSequence firstLabel, boolean showSecondLabel) {
        if (showSecondLabel) {
            valueLabel.setVisibility(View.VISIBLE);
            nameLabel.setText(item.display);
            valueLabel.setText(firstLabel);
        } else {
            valueLabel.setVisibility(View.GONE);
            nameLabel.setText(firstLabel);
        }
        // Styling is reapplied on every call because the name label's style depends on which mode
        // is active.
        LayoutUtils.styleLabel(nameLabel, false, showSecondLabel);
        LayoutUtils.styleSubLabel(valueLabel, false);
    }
}
