/*
 * Hosts the on-screen keys of one layout type, keyboard-mouse or gamepad, above a full-size mouse
 * touch child. A bus event decides visibility; when its type matches, the view binds the
 * key-mapping runtime, creates an editor once and, unless the editor consumes the request,
 * switches edit mode. The first setEditMode call loads keys asynchronously and rebuilds the key
 * views in reloadKeyItems; later calls only toggle edit state on existing children. Add, replace
 * and remove keep keyMappingItems, the numbered-name slots and the editor's unsaved flag in step,
 * and getChildDrawingOrder lifts the edited key and its side panel during half-screen editing.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.gaming.keymapping.KeyMappingController;
import gaming.menu.keymap.edit.KeyEditPresenter;
import gaming.menu.keymap.edit.KeyMappingEditController;
import gaming.menu.keymap.edit.EditModeHandlerBase;
import gamecore.app.lib.base.gaming.input.GestureHandler;
import app.gaming.keyview.HalfScreenOverlay;
import app.gaming.keyview.HalfScreenDelegate;
import app.gaming.keyview.KeyEditableView;
import app.gaming.keyview.HalfScreenProvider;
import app.gaming.keyview.DisplayToggleListener;
import gaming.touch.ActivityUtils;
import gaming.touch.SlotIndexTracker;
import gaming.touch.LayoutUtils;
import app.event.EventBusHolder;
import app.event.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 键鼠或手柄虚拟按键布局视图
 */
@SuppressLint("ViewConstructor")
public final class VirtualKeyMouseJoyPadView extends FrameLayout implements HalfScreenProvider {

    public final InputView.KeyBoardType keyBoardType;

    /**
     * KEYBOARD for the key-mouse type, GAME_PAD for any other type; passed to bindRuntime on each
     * matching keyboard change.
     */
    public final KeySelectorView.Status status;

    /**
     * Last config received from the bus; null until the first keyboard-change event, which is why
     * setEditMode checks it.
     */
    public InputView.KeyBoardConfig keyBoardState = null;

    public ArrayList<KeyMappingItem> keyMappingItems = new ArrayList<>();

    public EditModeHandlerBase editor = null;

    /**
     * User alpha in 0..1 before remapping, kept so leaving edit mode can restore it.
     */
    public float alphaValue = 1.0f;

    /**
     * Set before the asynchronous load starts, so repeated setEditMode calls load only once.
     */
    public boolean keyMappingLoaded = false;

    public boolean keyNameVisible = true;

    /**
     * slotUsed[n] marks numbered name n + 1 as taken, for names 1 to 99; slotCount is where the
     * next free-slot search starts.
     */
    public final SlotIndexTracker keyNameAllocator =
            new SlotIndexTracker(ExtFunctionsKt.getStringRes(R.string.gaming_key_selector_btn_combine));

    public HalfScreenOverlay halfScreenHelper;

    public final GestureHandler gestureHandler = new GestureHandler(this);

    public TouchSwitchView mouseView;

    /**
     * 键鼠/手柄组合视图构造
     */
    @SuppressLint("ClickableViewAccessibility")
    public VirtualKeyMouseJoyPadView(InputView container, InputView.KeyBoardType type) {
        super(container.getContext());
        setBackgroundResource(R.drawable.gaming_hardware_bg);
        setClipChildren(false);

        keyBoardType = type;
        if (InputView.KeyBoardType.KEY_MOUSE.equals(type)) {
            status = KeySelectorView.Status.KEYBOARD;

        } else {
            status = KeySelectorView.Status.GAME_PAD;
        }

        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added before any key view, so keys draw above it; in edit mode its listener consumes
        // every touch, and a press on it deselects the current key.
        mouseView = new TouchSwitchView(container.getContext());
        mouseView.setBackgroundResource(R.drawable.gaming_hardware_bg);
        mouseView.editTouchListener = (view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (editor != null) {
                    editor.selectKeyView(null);
                }
            }
            return true;
        };
        addView(mouseView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Needed for getChildDrawingOrder below to be consulted at all.
        setChildrenDrawingOrderEnabled(true);
        halfScreenHelper = new HalfScreenOverlay(this);
    }

    /**
     * Maps drawing position i to a child index. Outside half-screen editing the order is
     * unchanged; otherwise the active side panel draws second to last and the edited key last.
     * With 5 children, the panel at 1 and the key at 3, the order is 0, 2, 4, 1, 3. If the key is
     * not a child, only position childCount - 2 is redirected to the panel.
     */
    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        if (halfScreenHelper == null) {
            return super.getChildDrawingOrder(childCount, i);
        }
        if (!halfScreenHelper.isHalfScreenActive()) {
            return i;
        }

        // 半屏编辑时，当前侧面板绘制在倒数第二位，正在编辑的按键绘制在最后，
        // 其余子视图依次后移
        int railIndex = indexOfChild(halfScreenHelper.activeKey.get().isLeftHalfScreen()
                ? halfScreenHelper.leftPanel : halfScreenHelper.rightPanel);
        if (railIndex <= -1) {
            return i;
        }
        if (i == childCount - 2) {
            i = railIndex;
        } else {
            int keyIndex = indexOfChild(halfScreenHelper.activeKey.getView());
            if (keyIndex > -1) {
                if (i == childCount - 1) {
                    i = keyIndex;
                } else if (i >= keyIndex - 1) {
                    i += 2;
                } else if (i >= railIndex) {
                    i += 1;
                }
            }
        }
        return i;
    }

    @Override
    public HalfScreenDelegate getHalfScreenDelegate() {
        return halfScreenHelper;
    }

    /**
     * 获取键盘View中的鼠标视图
     */
    public final View getMouseView() {
        return mouseView;
    }

    public KeyMappingController getKeyMapping() {
        return ActivityUtils.getGameSession(getContext()).getKeyMappingController();
    }

    /**
     * 重新加载键位映射
     *
     * @param allKeyItems 全部按键数据
     */
    public void reloadKeyItems(final ArrayList<KeyMappingItem> allKeyItems, boolean editMode) {
        if (allKeyItems == null) {
            return;
        }

        // Key views are gathered first and removed afterwards, because removing while indexing
        // would shift later children and skip some.
        keyMappingItems.clear();
        final int childCount = getChildCount();
        final ArrayList<View> keys = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof KeyEditableView) {
                keys.add(child);
            }
        }
        for (View key : keys) {
            removeView(key);
        }
        if (editor != null) {
            editor.selectKeyView(null);
        }

        keyMappingItems.addAll(allKeyItems);
        for (KeyMappingItem item : keyMappingItems) {
            item.resetLocalState();
        }
        // 按现有按键重新标记已占用的编号
        keyNameAllocator.slotCount = 0;
        // An item at number 3 sets slotUsed[2]; numbers outside 1..99 leave no mark, and the
        // search restarts from slot 0.
        Arrays.fill(keyNameAllocator.slotUsed, false);
        if (keyMappingItems != null && !keyMappingItems.isEmpty()) {
            for (KeyMappingItem item : keyMappingItems) {
                int slotIndex = keyNameAllocator.indexOfItem(item);
                if (slotIndex >= 1 && slotIndex <= 99) {
                    keyNameAllocator.slotUsed[slotIndex - 1] = true;
                }
            }
        }

        for (KeyMappingItem info : allKeyItems) {
            ActivityUtils.createKeyView(this, info, editMode, keyNameVisible, this);
        }
        // Half-screen panels follow the same edit flag the key views were built with.
        if (halfScreenHelper != null) {
            halfScreenHelper.enabled = editMode;
            halfScreenHelper.invalidatePanels();
        }

    }

    /**
     * 当添加了按键信息
     *
     * @param itemInfo 被添加的按键信息
     */
    public KeyEditableView addKeyItem(final KeyMappingItem itemInfo) {
        // A null item adds nothing and returns null.
        if (itemInfo == null) {
            return null;
        }

        keyMappingItems.add(itemInfo);
        itemInfo.setLocalStateAdd();
        if (ActivityUtils.isSlotKey(itemInfo)) {
            // 未命名的组合键分配一个空闲编号作为名称
            if (itemInfo.type() == 15 && TextUtils.isEmpty(itemInfo.display)) {
                // Scans from slotCount for the first free slot, advancing slotCount past used
                // ones. With slotCount 0 and slots 0 and 1 used, it stops at 2 and names the key
                // prefix + 3. When no slot below 99 is free, the index is pinned at 98, giving
                // prefix + 99 even if that name is taken. slotCount stays on the chosen slot, so
                // the next search moves past it.
                int slotIndex;
                while (true) {
                    slotIndex = keyNameAllocator.slotCount;
                    if (slotIndex >= 99) {
                        slotIndex = 98;
                        break;
                    }
                    if (!keyNameAllocator.slotUsed[slotIndex]) {
                        break;
                    }
                    slotIndex++;
                    keyNameAllocator.slotCount = slotIndex;
                }
                keyNameAllocator.slotUsed[slotIndex] = true;
                itemInfo.display = keyNameAllocator.prefix + (slotIndex + 1);
            }
        }
        // New keys are always created editable; a returned View marks the layout unsaved.
        final KeyEditableView itemView = ActivityUtils.createKeyView(this, itemInfo, true, keyNameVisible, this);
        if (itemView instanceof View) {
            onKeyItemChanged((View) itemView);
        }
        return itemView;
    }

    /**
     * 按键数据加载完成后重新加载键位映射
     */
    public void applyKeyItems(boolean editMode, ArrayList items) {
        // Same as reloadKeyItems with the arguments in the other order.
        reloadKeyItems(items, editMode);
    }

    /**
     * 当替换按键视图信息
     */
    public void replaceKeyItem(final View container, final KeyEditableView keyView,
                               final KeyMappingItem oldItem, final KeyMappingItem useItem) {
        if (editor != null) {
            editor.setUnsavedChanges(true);
        }
        // The new settings go onto a copy built from oldItem; if the existing view cannot show it,
        // that view is removed and a fresh one is created from oldItem, and the layout update goes
        // to whichever view remains.
        final KeyMappingItem applyInfo = oldItem.copy(useItem);

        // 尝试使用原按键视图展示新效果
        Object targetView = container;
        if (!keyView.applyItem(applyInfo)) {
            removeView(container);
            targetView = ActivityUtils.createKeyView(this, oldItem, true, keyNameVisible, this);
        }

        // 刷新布局
        LayoutUtils.updateLayout(targetView, oldItem);
    }

    /**
     * 当移除按键视图信息
     */
    public final void removeKeyItem(final View itemView) {
        // Non-key views are ignored; otherwise the item, its numbered slot if it has one, and the
        // view are removed, the layout is marked unsaved and any selection is cleared.
        if (!(itemView instanceof KeyEditableView)) {
            return;
        }
        final KeyMappingItem keyInfo = ((KeyEditableView) itemView).get();
        keyMappingItems.remove(keyInfo);
        if (ActivityUtils.isSlotKey(keyInfo)) {
            keyNameAllocator.releaseSlot(keyNameAllocator.indexOfItem(keyInfo));
        }
        if (editor != null) {
            editor.setUnsavedChanges(true);
        }
        removeView(itemView);
        if (editor != null) {
            // 清除选中的按键
            editor.selectKeyView(null);
        }
    }

    /**
     * 当被选中的按键发生变化，或者被编辑按键
     */
    public final void onViewSelected(final View target) {
        if (target instanceof KeyEditableView && editor != null) {
            editor.selectKeyView(target);
        }
    }

    /**
     * 当出现新的按键
     */
    public final void onKeyItemChanged(final View target) {
        if (editor != null) {
            editor.setUnsavedChanges(true);
        }
    }

    /** True while a physical gamepad drives the game: the on-screen pad keys are hidden then. */
    public boolean physicalPadActive = false;

    /** A physical gamepad was plugged in: hide the on-screen pad keys. */
    public void showJoyPadPlugin() {
        physicalPadActive = true;
        setKeysVisible(false);
    }

    /** The physical gamepad is gone: show the on-screen pad keys again. */
    public void showJoyPadPlugOff() {
        physicalPadActive = false;
        setKeysVisible(true);
    }

    /** Input came from a physical gamepad: make sure the on-screen keys are out of the way. */
    public void refreshJoyView() {
        // Only the first call after a plug-off hides the keys; later calls find the flag set and
        // do nothing.
        if (!physicalPadActive) {
            showJoyPadPlugin();
        }
    }

    /** Shows or hides the key views (hidden while the plan selector covers the layout). */
    public final void setHelperVisible(boolean visible) {
        setKeysVisible(visible);
    }

    public final void setKeysVisible(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof KeyEditableView) {
                child.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    public void setKeyNameVisible(final boolean nameShown) {
        keyNameVisible = nameShown;
        // The flag is stored even while hidden, so keys created later use it; existing keys are
        // refreshed only while this view is visible.
        if (getVisibility() != VISIBLE) {
            return;
        }
        // 刷新每个按键的名称显示
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof DisplayToggleListener) {
                ((DisplayToggleListener) child).setTextShown(keyNameVisible);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        EventBusHolder.bus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistered before the superclass detaches, the reverse of registration after attach.
        EventBusHolder.bus.unregister(this);

        super.onDetachedFromWindow();
    }

    @Override
    public final void setAlpha(float alpha) {
        // Values outside 0..1 are ignored. The value is stored even while hidden but applied only
        // when visible, mapped linearly: 0 gives 0.32, 0.5 gives 0.66, 1 gives 1.0.
        if (alpha < 0 || alpha > 1) {
            return;
        }
        alphaValue = alpha;
        if (getVisibility() != VISIBLE) {
            return;
        }
        // 将透明度映射到 0.32 ~ 1.0 区间
        super.setAlpha(alpha * 0.68f + 0.32f);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setEditMode(boolean edit) {
        // The mouse child swaps between its edit listener and its real one.
        if (mouseView != null) {
            TouchSwitchView.switchTouchListener(mouseView, edit);
        }
        // Edit mode is fully opaque (0.32 + 1 × 0.68 = 1); otherwise the stored alpha is remapped
        // as in setAlpha.
        super.setAlpha(0.32f + (edit ? 1f : alphaValue) * 0.68f);
        if (editor != null) {
            editor.attachEditor(this, edit);
        }

        // Leaving edit mode clears the unsaved flag and posts a state event with false.
        if (!edit) {
            if (editor != null) {
                editor.setUnsavedChanges(false);
            }
            EventBusHolder.bus.post(new BallView.StateEvent(false));
        }

        // 键位映射尚未加载，则加载键位映射信息
        if (!keyMappingLoaded) {
            // First call only: the loaded keys are built with this call's edit flag, and the steps
            // below are skipped, since reloadKeyItems sets the half-screen state itself.
            keyMappingLoaded = true;
            getKeyMapping().loadKeys(keyItems -> reloadKeyItems(keyItems, edit));
            return;
        }

        if (keyBoardState != null) {
            keyBoardState.rightBallEnabled = edit;
        }
        if (halfScreenHelper != null) {
            halfScreenHelper.enabled = edit;
            halfScreenHelper.invalidatePanels();
        }

        // 模式切换时，刷新所有的按键
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof KeyEditableView) {
                ((KeyEditableView) child).setEdit(edit);
            }
        }
    }

    /**
     * Mouse surface that remembers the listener set through setOnTouchListener as the real one, so
     * switching to the edit listener and back restores it.
     */
    public static final class TouchSwitchView extends FrameLayout {

        public View.OnTouchListener touchListener;

        public View.OnTouchListener editTouchListener;

        public TouchSwitchView(final Context context) {
            super(context);
        }

        // ACTION: 编辑模式下使用编辑触控监听，否则使用真正的鼠标onTouch
        public static void switchTouchListener(final TouchSwitchView view, final boolean editMode) {
            view.applyTouchListener(editMode ? view.editTouchListener : view.touchListener);
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void setOnTouchListener(final View.OnTouchListener l) {
            touchListener = l;
            super.setOnTouchListener(l);
        }

        /**
         * Bypasses the override above, so installing the edit listener leaves touchListener
         * untouched.
         */
        private void applyTouchListener(final View.OnTouchListener l) {
            super.setOnTouchListener(l);
        }

    }

    @Subscribe("on_apply_key_board_change")
    public void onKeyBoardChange(InputView.KeyBoardRequest request) {
        // Hidden whenever the request names another layout type; everything after this runs only
        // for the matching view.
        keyBoardState = request.config;
        final boolean enable = keyBoardType.equals(keyBoardState.type);
        setVisibility(enable ? VISIBLE : GONE);
        if (!enable) {
            return;
        }

        boolean rightBallEnabled = request.config.rightBallEnabled;
        getKeyMapping().bindRuntime(status, ActivityUtils.getGameSession(getContext()));
        if (editor == null) {
            // Created once per view; the session's cloudPc flag picks which editor class is used.
            editor = ActivityUtils.getGameSession(getContext()).getKeyMappingController().cloudPc ? new KeyMappingEditController(this) : new KeyEditPresenter(this);
        }
        // The editor gets the request's rightBallEnabled value first; the view switches edit mode
        // only when the editor does not consume it.
        boolean consumed = editor.onBackPressed(rightBallEnabled);
        if (!consumed) {
            setEditMode(rightBallEnabled);
        }

        LayoutUtils.Cache cache = LayoutUtils.cache;
        cache.pendingViews.clear();
        cache.flush();
    }
}
