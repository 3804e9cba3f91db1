/*
 * Bridges the device's soft keyboard to the game session. A text field's TextWatcher turns each
 * insertion, deletion and newline into sendInput calls. The field keeps one placeholder character
 * so a backspace on a field that looks empty still produces a deletion. Each programmatic reset
 * detaches the watcher first, so it sends nothing. show picks the IME input type, and the
 * keyboard-height callback either reports the uncovered screen ratio or hides the view.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;

import app.gaming.GameSession;
import gaming.touch.ActivityUtils;
import app.ui.timer.ActivityCallbackUtils;
import app.event.EventBusHolder;
import app.log.Logger2;

import java.util.Locale;
import app.event.EventBusHolder;

/**
 * 云机软键盘外发输入视图
 * <p>
 * 接收系统软键盘输入，将这些输入事件经过相应处理后发送给游戏会话
 */
@SuppressLint("ViewConstructor")
public final class MobileLocalSoftKeyboardView extends FrameLayout
        implements TextWatcher, ActivityCallbackUtils.KeyboardListener, TextView.OnEditorActionListener {

    /**
     * Game session looked up from the context once, at construction; every key event from this
     * view goes through it.
     */
    public final GameSession keyboardHelper;

    public EditText input;

    public MobileLocalSoftKeyboardView(ViewGroup keyboardContainer) {
        super(keyboardContainer.getContext());
        keyboardContainer.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        keyboardHelper = ActivityUtils.getGameSession(getContext());

        FrameLayout.inflate(getContext(), R.layout.gaming_view_mobile_keyboard_local, this);
        setBackgroundResource(R.drawable.gaming_hardware_bg);
        input = findViewById(R.id.gaming_view_mobile_keyboard_local_input);
        input.addTextChangedListener(this);
        input.setOnEditorActionListener(this);
        resetTextSilently();
    }

    /**
     * 隐藏和系统键盘交互输入框视图
     */
    public void hide() {
        if (getVisibility() == GONE) {
            return;
        }
        resetTextSilently();
        setVisibility(GONE);
        input.clearFocus();
        ActivityCallbackUtils.hideKeyboard(input);
    }

    // ACTION: 清除EditText中内容，同时设置默认有一个字符
    public final void resetTextSilently() {
        // The watcher is detached around the reset; otherwise clearing the placeholder would send
        // a deletion and appending it would send "1" as typed text.
        input.removeTextChangedListener(this);
        resetInputText();
        input.addTextChangedListener(this);
    }

    // ACTION: 设置EditText中内容,默认长度为1
    public void resetInputText() {
        // Leaves exactly one character with the cursor after it, so the next backspace deletes it
        // and onTextChanged sees before = 1.
        input.getText().clear();
        // 增加一个字符，可以方便获取回删动作
        input.getText().append("1");
        input.setSelection(input.getText().length());
    }

    /**
     * Keeps the cursor at the end so edits happen after the placeholder; if everything was
     * deleted, the placeholder is restored silently so later backspaces are still caught.
     */
    @Override
    public void afterTextChanged(final Editable editable) {
        // 每次改变后光标移动到末尾
        input.setSelection(input.getText().length());
        // 输入框被清空时重置为默认字符
        if (TextUtils.isEmpty(editable)) {
            resetTextSilently();
        }
    }

    /**
     * 显示和系统键盘交互输入框视图，并设置这个view的输入框输入模式
     *
     * @param showMode 软键盘模式
     */
    public void show(String showMode) {
        showWithInputType(showMode);
    }

    public final void showWithInputType(String showMode) {
        setVisibility(VISIBLE);
        input.requestFocus();

        // Plain text is used unless showMode is all digits, in which case it is taken as raw
        // InputType flags; a digit string too large for int, such as 99999999999, throws, is
        // logged and keeps TYPE_CLASS_TEXT.
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (!TextUtils.isEmpty(showMode) && TextUtils.isDigitsOnly(showMode)) {
            try {
                inputType = Integer.parseInt(showMode);
            } catch (NumberFormatException e) {
                Logger2.error("MobileLocalSoftKeyboardView", e);
            }
        }

        input.setInputType(inputType);
        ActivityCallbackUtils.showKeyboard(input);
    }

    /**
     * 软键盘显示状态变化时回调：键盘显示时发送键盘高度比例，键盘隐藏时收起本视图
     */
    @Override
    public void onKeyboardHeightChanged(final boolean keyboardActive, final int keyBoardHeight) {
        // Ignored while this view is hidden, so keyboard changes caused elsewhere send nothing.
        boolean isVisible = getVisibility() == VISIBLE;
        Logger2.info("MobileLocalSoftKeyboardView", "view visible:" + isVisible + ", keyboard show: " + keyboardActive
                + ", keyBoardHeight:" + keyBoardHeight);
        if (!isVisible) {
            return;
        }

        if (keyboardActive) {
            // 发送键盘未遮挡部分所占的高度比例
            int height = getHeight();
            // A zero height is skipped to avoid dividing by it; height 1000 and keyboard 400 give
            // 1 - 0.4 = 0.6, sent as "0.600", and Locale.US keeps the decimal point a dot.
            if (height > 0) {
                float ratio = 1F - ((float) keyBoardHeight / height);
                keyboardHelper.sendInput(11, String.format(Locale.US, "%.3f", ratio));
            }

        } else {
            // Keyboard dismissed: the session gets code 12 and this view hides, which also resets
            // the text.
            keyboardHelper.sendInput(12);
            hide();
        }
    }

    // to listen keyboard height change event
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        EventBusHolder.bus.register(this);
        ActivityCallbackUtils.addListener(ActivityUtils.activityOf(this), this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHolder.bus.unregister(this);
        ActivityCallbackUtils.removeListener(ActivityUtils.activityOf(this), this);
    }


    /**
     * Any editor action, whatever its id, sends code 9 and is reported as handled.
     */
    @Override
    public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
        keyboardHelper.sendInput(9);
        return true;
    }

    /**
     * Deletions go first, one (6, 1) event per removed character, then inserted text; a lone
     * newline becomes (6, 2) instead of text. An IME replacing 3 characters with "the" arrives as
     * before = 3, count = 3 and sends three deletions, then (5, "the"). The bounds check skips
     * ranges outside c.
     */
    @Override
    public void onTextChanged(CharSequence c, int start, int before, int count) {
        // 检查到回删键
        if (before > 0) {
            for (int i = 0; i < before; i++) {
                keyboardHelper.sendInput(6, 1);
            }
        }

        if (count > 0 && start >= 0 && (start + count) <= c.length()) {
            String chars = c.subSequence(start, start + count).toString();
            // 检查到换行键
            if ("\n".equals(chars)) {
                keyboardHelper.sendInput(6, 2);

            } else {
                keyboardHelper.sendInput(5, chars);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
    }


    /**
     * Holds at most one keyboard view; release hides it, detaches it from its parent and drops the
     * reference, and does nothing once the reference is null.
     */
    public static final class ViewHolder {
        public MobileLocalSoftKeyboardView view = null;

        public final void release() {
            if (view != null) {
                view.hide();
            }
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = null;
        }
    }

}
