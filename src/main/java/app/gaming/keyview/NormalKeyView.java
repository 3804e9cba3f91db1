/*
 * Shows one mapped key as a vertical pair of labels and passes its touches to DragHandler in edit
 * mode or to a KeyTouchHandler that sends the key input. bind stores the item and provider,
 * applyItem fills the labels and rebinds the handler, then edit mode and scale are applied. When
 * the item has display text and text is shown, the top label shows that text and the lower label
 * the key name; otherwise only the key name appears. The view can join a KeyWheelContainer, which
 * sets its visibility and is told when it is shown.
 */
package app.gaming.keyview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public final class NormalKeyView extends LinearLayout implements KeyWheelPart, View.OnTouchListener, DisplayToggleListener {

    public final KeyTouchHandler touchHandler;
    /**
     * Top label: the key name, or the item's display text while that is shown.
     */
    public final TextView nameLabel;
    /**
     * Lower label, visible only while display text is shown, and then carrying the key name.
     */
    public final TextView displayLabel;
    @Nullable
    public HalfScreenProvider halfScreenProvider = null;
    public KeyWheelContainer group;
    public KeyMappingItem keyItem;
    public boolean editMode = false;
    public DragHandler touchDelegate;
    /**
     * Kept so applyItem and setTextShown agree on whether display text may appear.
     */
    public boolean textShown = true;

    public NormalKeyView(@NonNull Context wrap) {
        super(wrap, null, 0);

        nameLabel = new AppCompatTextView(wrap, null);
        nameLabel.setTextColor(0xFFFFFFFF);
        addView(nameLabel);

        displayLabel = new AppCompatTextView(wrap, null);
        displayLabel.setTextColor(0x80E7E7E7);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A negative top margin of one scaled unit pulls the lower label up against the top one.
        params.topMargin = -LayoutUtils.scaledSize(1);
        addView(displayLabel, params);

        // Built after both labels because the handler styles them and takes the session from the
        // label's context.
        touchHandler = new KeyTouchHandler(this, nameLabel, displayLabel);
        setBackgroundResource(R.drawable.gaming_icon_normalkey_bg);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        // 按键点击逻辑代理给行为处理器
        setOnTouchListener(this);
    }

    @NonNull
    public static NormalKeyView create(@NonNull FrameLayout parent, KeyMappingItem item) {
        // 40 scaled units square, placed from the item's x and y, with a centred pivot so scaling
        // stays in place.
        int len = LayoutUtils.scaledSize(40);
        NormalKeyView jv = new NormalKeyView(parent.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(len, len);
        params.topMargin = LayoutUtils.toTopMargin(item.y, len);
        params.leftMargin = LayoutUtils.toLeftMargin(item.x, len);
        parent.addView(jv, params);
        jv.setPivotX((float) len / 2f);
        jv.setPivotY((float) len / 2f);
        return jv;
    }

    @Override
    public void setPartVisible(boolean visible) {
        // Ignored unless the view is in a group; an ungrouped key keeps its own visibility.
        if (null == group) {
            return;
        }
        setVisibleState(visible);
    }

    @Override
    public void setTextShown(boolean textShown) {
        this.textShown = textShown;
        if (null == keyItem) {
            return;
        }
        // Re-renders only when the lower label's visibility differs from what the item and flag
        // call for. Example: display text "Jump" with text switched off expects it hidden, so a
        // visible label triggers updateLabels with the key name alone.
        boolean displayActual = displayLabel.getVisibility() == View.VISIBLE;
        String nameActual = ActivityUtils.parseKey(keyItem.name).label;
        boolean displayExpected = !TextUtils.isEmpty(keyItem.display) && this.textShown;
        String nameExpected = nameActual;
        if (displayActual != displayExpected) {
            updateLabels(keyItem, nameExpected, displayExpected);
        }
    }

    /**
     * 初始化键值视图
     *
     * @param item        键值对象
     * @param shownText   是否编辑模式
     * @param keyInjector 跨视图键值协调器
     * @return 当前视图
     */
    @NonNull
    @Override
    public KeyEditableView bind(KeyMappingItem item, boolean shownText, HalfScreenProvider keyInjector) {
        // Provider stored before DragHandler and setEdit, whose click listener is built from it;
        // the second argument goes to setEdit.
        keyItem = item;
        halfScreenProvider = keyInjector;
        touchDelegate = new DragHandler(item, halfScreenProvider);
        applyItem(item);
        setEdit(shownText);
        setScale(item.scale);
        return this;
    }

    @Nullable
    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    @Override
    public final boolean applyItem(KeyMappingItem keyItem) {
        // Only type 0 items are handled; others return false and change nothing. This reads the
        // given item only; the keyItem field is set by bind.
        if (!keyItem.oneOfType(0)) {
            return false;
        }
        String ks = ActivityUtils.parseKey(keyItem.name).label;
        boolean hasDisplay = !TextUtils.isEmpty(keyItem.display) && textShown;
        updateLabels(keyItem, ks, hasDisplay);
        // Rebinding also resets the handler's pressed state and mode.
        touchHandler.bindItem(keyItem);
        return true;
    }

    public final void setVisibleState(boolean shown) {
        // Hidden parts use GONE, so they take no space; an unchanged state returns early, so the
        // group is not notified twice.
        int visibility = shown ? VISIBLE : GONE;
        if (visibility == getVisibility()) {
            return;
        }
        setVisibility(visibility);
        if (shown && null != group) {
            group.notifyPartShown(this);
        }
    }

    @Override
    @Nullable
    public KeyWheelContainer getGroup() {
        return group;
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the held state and cancels any pending lock repeat, which was posted on the name
        // label, so no press is re-sent after detach.
        touchHandler.pressed = false;
        if (null != touchHandler.lockRunnable) {
            touchHandler.labelView.removeCallbacks(touchHandler.lockRunnable);
        }
        touchHandler.pressed = false;
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // 移动模式
        if (editMode && null != touchDelegate) {
            touchDelegate.handleDrag(v, event);
            return true;
        }
        return touchHandler.handleTouch(v, event);
    }

    @Override
    public void detachFromGroup() {
        // Leaving a group always makes the key visible again.
        group = null;
        setVisibility(VISIBLE);
    }

    @Override
    public void attachToGroup(KeyWheelContainer group, boolean canvible) {
        // The group is set before the visibility change, so notifyPartShown reaches the new group.
        this.group = group;
        setVisibleState(canvible);
    }

    @Override
    public final void setEdit(boolean editMode) {
        this.editMode = editMode;
        // A click listener exists only in edit mode with a provider; entering edit mode also
        // releases a held lock key.
        setOnClickListener(editMode && halfScreenProvider != null ? new EditClickListener(halfScreenProvider) : null);
        if (editMode) {
            touchHandler.unlockIfLocked();
        }
    }

    @Override
    public void setScale(int percentage) {
        // The percentage is also written back into the item.
        ActivityUtils.applyScale(this, percentage);
        if (null != keyItem) {
            keyItem.scale = percentage;
        }
    }

    @Override
    public View getView() {
        return this;
    }

    public final void updateLabels(KeyMappingItem item, CharSequence ks, boolean shouldShow) {
        // With display text the top label shows item.display and the lower one the key name;
        // without it the key name goes on top and the lower label leaves the layout.
        if (shouldShow) {
            displayLabel.setVisibility(VISIBLE);
            nameLabel.setText(item.display);
            displayLabel.setText(ks);
        } else {
            displayLabel.setVisibility(GONE);
            nameLabel.setText(ks);
        }
        LayoutUtils.styleLabel(nameLabel, false, shouldShow);
        LayoutUtils.styleSubLabel(displayLabel, false);
    }
}
