/*
 * Tracks physical gamepads and reports their connections and button presses to the page in a
 * WebViewEx through window.NCGJsBridge.gamepad calls. The page calls startGamepad, which on the UI
 * thread resets state, starts a 3-second device rescan on a main-looper handler and registers an
 * input-device listener; release undoes all of it. Devices enter deviceStates through
 * registerDevice with mode 1 or 2, chosen by their trigger axes, and leave through
 * unregisterDevice with mode 0. Every change goes through notifyConnection as a delayed handler
 * message, whose handling evaluates connectEvent. The page can also show or hide the soft
 * keyboard, and keyboard height changes are sent back to it and block pad events.
 */
package app.gaming.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import app.gaming.DeviceManager;
import app.log.Logger2;
import app.ui.timer.ActivityCallbackUtils;

import com.netease.android.cloudgame.web.WebViewEx;

import java.util.ArrayList;
import java.util.Locale;

import androidx.core.view.ViewCompat;

/**
 * 绑定游戏手柄事件
 */
public final class GamepadBridge {
    /**
     * Per-device record held in deviceStates; the same object rides in connect messages, so the
     * handler reads its id and mode when the message is delivered, not when it was queued.
     */
    public static final class DeviceState {

        public int deviceId;
        public String deviceName;

        /*
         - 0 disconnected
         - 1 connected without trigger axes
         - 2 connected
         */
        public int mode;

        public float leftStickX = 0;
        public float leftStickY = 0;
        public float rightStickX = 0;
        public float rightStickY = 0;

        // 按下的键码对应的按钮
        public byte[] keyStates = new byte[16];

        /**
         * mode stays 0 here until registerDevice assigns 1 or 2 right after construction.
         */
        public DeviceState(int deviceId, String deviceName) {
            this.deviceId = deviceId;
            this.deviceName = deviceName;
        }
    }

    // 列出一些特殊按键对应的按钮
    @SuppressLint("UseSparseArrays")
    public static final SparseArray<Integer> keyCodeToButton = new SparseArray<>();
    static {
        // Button numbers 0 to 15 are the keyStates indexes and the BUTTON_NAMES slots;
        // KEYCODE_BACK and KEYCODE_BUTTON_SELECT both map to 8.
        keyCodeToButton.put(KeyEvent.KEYCODE_BUTTON_A, 0);
        keyCodeToButton.put(KeyEvent.KEYCODE_BUTTON_B, 1);
        keyCodeToButton.put(KeyEvent.KEYCODE_BUTTON_X, 2);

        keyCodeToButton.put(KeyEvent.KEYCODE_BUTTON_Y, 3);
        keyCodeToButton.put(KeyEvent.KEYCODE_BUTTON_L1, 4);
        keyCodeToButton.put(KeyEvent.KEYCODE_BUTTON_R1, 5);

        keyCodeToButton.put(KeyEvent.KEYCODE_BUTTON_L2, 6);
        keyCodeToButton.put(KeyEvent.KEYCODE_BUTTON_R2, 7);
        keyCodeToButton.put(KeyEvent.KEYCODE_BACK, 8);

        keyCodeToButton.put(KeyEvent.KEYCODE_BUTTON_SELECT, 8);
        keyCodeToButton.put(KeyEvent.KEYCODE_BUTTON_START, 9);
        keyCodeToButton.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 10);

        keyCodeToButton.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 11);
        keyCodeToButton.put(KeyEvent.KEYCODE_DPAD_UP, 12);
        keyCodeToButton.put(KeyEvent.KEYCODE_DPAD_DOWN, 13);

        keyCodeToButton.put(KeyEvent.KEYCODE_DPAD_LEFT, 14);
        keyCodeToButton.put(KeyEvent.KEYCODE_DPAD_RIGHT, 15);
    }

    // 额外添加一些与手柄无关的按键
    @SuppressLint("UseSparseArrays")
    public static final SparseArray<Integer> extraKeyCodeMap = new SparseArray<>();
    static {
        // Codes 17 and 18 sit past the 16 pad buttons and match the menu and back2 entries of
        // BUTTON_NAMES; KEYCODE_BACK also appears in keyCodeToButton as 8.
        extraKeyCodeMap.put(KeyEvent.KEYCODE_MENU, 17);
        extraKeyCodeMap.put(KeyEvent.KEYCODE_BACK, 18);
    }

    /**
     * Indexed by button number; slots 16 and 19 are left null.
     */
    public static final String[] BUTTON_NAMES = new String[20];
    static {
        BUTTON_NAMES[0] = "a";
        BUTTON_NAMES[1] = "b";
        BUTTON_NAMES[2] = "x";
        BUTTON_NAMES[3] = "y";
        BUTTON_NAMES[4] = "lb";
        BUTTON_NAMES[5] = "rb";
        BUTTON_NAMES[6] = "lt";
        BUTTON_NAMES[7] = "rt";
        BUTTON_NAMES[8] = "back";
        BUTTON_NAMES[9] = "start";
        BUTTON_NAMES[10] = "axisL";
        BUTTON_NAMES[11] = "axisR";
        BUTTON_NAMES[12] = "up";
        BUTTON_NAMES[13] = "down";
        BUTTON_NAMES[14] = "left";
        BUTTON_NAMES[15] = "right";
        BUTTON_NAMES[17] = "menu";
        BUTTON_NAMES[18] = "back2";
    }

    public WebViewEx webView;
    /**
     * Keyed by InputDevice id; only gamepads that are not virtual are added.
     */
    public SparseArray<DeviceState> deviceStates = new SparseArray<>();
    /**
     * Set through setBlockEvent and reset to false by release.
     */
    public boolean eventsBlocked = false;
    public InputManager.InputDeviceListener deviceListener;
    /**
     * Built on the main looper, so handleMessage, including each periodic refreshDevices call,
     * runs on the UI thread.
     */
    public GamepadHandler handler;

    // 是否正在监听手柄
    public boolean running = false;

    public GamepadBridge(WebViewEx webView) {
        this.webView = webView;
        this.handler = new GamepadHandler(Looper.getMainLooper());
        // A changed device triggers a full rescan, so both a mode change and a device that
        // vanished are caught by refreshDevices.
        this.deviceListener =
                new InputManager.InputDeviceListener() {
                    @Override
                    public void onInputDeviceAdded(int deviceId) {
                        registerDevice(DeviceManager.findDevice(deviceId));
                    }

                    @Override
                    public void onInputDeviceChanged(int deviceId) {
                        refreshDevices();
                    }

                    @Override
                    public void onInputDeviceRemoved(int deviceId) {
                        unregisterDevice(deviceId);
                    }
                };
    }

    /**
     * Each axis pair must be complete: a pad reporting AXIS_LTRIGGER and AXIS_BRAKE but neither
     * partner returns false.
     */
    public static boolean isDualStickDevice(InputDevice device) {
        InputDevice.MotionRange rangeLeft = device.getMotionRange(MotionEvent.AXIS_LTRIGGER);
        boolean hasLeftTrigger = rangeLeft != null;
        InputDevice.MotionRange rangeRight = device.getMotionRange(MotionEvent.AXIS_RTRIGGER);
        boolean hasRightTrigger = rangeRight != null;
        if (hasLeftTrigger && hasRightTrigger) {
            return true;
        }

        rangeLeft = device.getMotionRange(MotionEvent.AXIS_GAS);
        boolean hasGas = rangeLeft != null;
        rangeRight = device.getMotionRange(MotionEvent.AXIS_BRAKE);
        boolean hasBrake = rangeRight != null;
        return hasGas && hasBrake;
    }

    /**
     * Registers every current device id (registerDevice filters out non-gamepads and already-known
     * modes), then unregisters any tracked id the system no longer lists.
     */
    public void refreshDevices() {
        int[] ids = InputDevice.getDeviceIds();
        for (int id : ids) {
            registerDevice(DeviceManager.findDevice(id));
        }

        // Stale keys are gathered first and removed afterwards, because removing from the
        // SparseArray inside the index loop would shift later entries and skip some of them.
        ArrayList<Integer> deleteIndex = new ArrayList<>();
        for (int i = 0; i < deviceStates.size(); i++) {
            int key = deviceStates.keyAt(i);
            int j = 0;
            for (; j < ids.length; j++) {
                if (ids[j] == key) {
                    break;
                }
            }
            if (j >= ids.length) {
                deleteIndex.add(key);
            }
        }

        for (Integer key : deleteIndex) {
            unregisterDevice(key);
        }

        DeviceManager.onDevicesRefreshed();
    }

    public final void registerDevice(InputDevice device) {
        if (device == null || device.isVirtual()) {
            return;
        }
        device.getSources();
        // Devices that are not gamepads are never tracked, even when attached.
        if (!DeviceManager.isGamepad(device)) {
            return;
        }

        int id = device.getId();
        String name = device.getName();
        // A known device only triggers a notification when its mode changes; its stored name is
        // not updated.
        DeviceState state = deviceStates.get(id, null);
        if (state == null) {
            state = new DeviceState(id, name);
            state.mode = isDualStickDevice(device) ? 2 : 1;
            deviceStates.put(id, state);
            notifyConnection(state);
        } else {
            int mode = isDualStickDevice(device) ? 2 : 1;
            if (state.mode != mode) {
                state.mode = mode;
                notifyConnection(state);
            }
        }
    }

    /**
     * The state leaves deviceStates but stays queued with mode 0, so JS receives connectEvent with
     * the id and '0'.
     */
    public final void unregisterDevice(int id) {
        DeviceState state = deviceStates.get(id, null);
        if (state == null) {
            return;
        }

        deviceStates.remove(id);
        state.mode = 0;
        notifyConnection(state);
    }

    /**
     * Undoes startMonitoring and cancels every message code the handler resends. Skipped entirely
     * when webView is null or the view is not attached.
     */
    public void release() {
        Logger2.debug("GP", "release");
        if (webView == null || !ViewCompat.isAttachedToWindow(webView)) {
            return;
        }
        InputManager inputManager = (InputManager) webView.getContext().getSystemService(Context.INPUT_SERVICE);
        inputManager.unregisterInputDeviceListener(deviceListener);
        // Without removing CMD_REFRESH, the 3-second rescan loop would continue after release.
        handler.removeMessages(13);
        handler.removeMessages(12);
        handler.removeMessages(14);
        handler.removeMessages(15);
        handler.removeMessages(6);
        handler.removeMessages(7);
        handler.removeMessages(GamepadHandler.CMD_CONNECT);
        handler.removeMessages(GamepadHandler.CMD_REFRESH);
        deviceStates.clear();
        running = false;
        eventsBlocked = false;
    }

    public final void setBlockEvent(boolean block) {
        Logger2.debug("GP", "blockEvent " + block);
        eventsBlocked = block;
    }

    /**
     * Calling release first means a repeated start does not register the listener twice or run two
     * rescan loops. The first rescan is sent without delay. The listener gets a null Handler, so
     * its callbacks run on the calling thread's looper.
     */
    public final void startMonitoring() {
        if (webView == null || !ViewCompat.isAttachedToWindow(webView)) {
            return;
        }

        release();
        handler.sendMessage(Message.obtain(handler, GamepadHandler.CMD_REFRESH));
        InputManager inputManager = (InputManager) webView.getContext().getSystemService(Context.INPUT_SERVICE);
        inputManager.registerInputDeviceListener(deviceListener, null);
        running = true;
    }

    /**
     * Returns false without sending when webView is null or the view is not attached. JS gets the button
     * number, not its name: deviceId 5, key 0, action 1 gives keyEvent('5', '0', '1').
     */
    public final boolean sendKeyEvent(int deviceId, int key, int action) {
        if (webView == null || !ViewCompat.isAttachedToWindow(webView)) {
            return false;
        }

        // keyName only feeds the log line; key 16, 19 or any key outside 0 to 19 logs null.
        String keyName = null;
        if (key >= 0 && key < BUTTON_NAMES.length) {
            keyName = BUTTON_NAMES[key];
        }

        Logger2.debug("GP", String.format(Locale.US, "key %d: %s %d", deviceId, keyName, action));
        String js =
                String.format(Locale.US,
                        "window.NCGJsBridge.gamepad.keyEvent('%d', '%d', '%d')",
                        deviceId, key, action);

        webView.evaluateJs(js);
        return true;
    }

    /**
     * Turns one axis reading into a press or release of button key, whose index must lie in 0 to
     * 15 for keyStates; negative chooses which sign counts as pressed. Example with negative true:
     * v -1 sends action 1 and sets keyStates[key] to 1, v 1 does nothing, and v 0 then sends
     * action 0 and clears the entry. A release is only sent when the button was pressed, but a
     * press is sent on every matching nonzero value. A null state is ignored.
     */
    public final void updateAxisState(DeviceState state, int v, boolean negative, int key) {
        if (state == null) {
            return;
        }

        if (v == 0) {
            // 松开按键
            if (state.keyStates[key] != 0) {
                sendKeyEvent(state.deviceId, key, 0);
                state.keyStates[key] = 0;
            }
        } else {
            if (negative && v < 0) {
                sendKeyEvent(state.deviceId, key, 1);
                state.keyStates[key] = 1;
            } else if (!negative && v > 0) {
                sendKeyEvent(state.deviceId, key, 1);
                state.keyStates[key] = 1;
            }
        }
    }

    /**
     * Pending connect messages for the same device are dropped before the new one is queued 60 ms
     * later, so only that device's last change within 60 ms reaches JS. A mode outside 0 to 2 logs
     * null.
     */
    public final void notifyConnection(DeviceState state) {
        String msg = null;
        switch (state.mode) {
            case 0:
                msg = "disconnected";
                break;
            case 1:
                msg = "connected, switch the mode and try again.";
                break;
            case 2:
                msg = "connected";
                break;
        }
        Logger2.debug("GP", String.format(Locale.US, "%s(%d) %s.", state.deviceName, state.deviceId, msg));
        // Removal matches by object, so a re-added device, which gets a new DeviceState, does not
        // cancel a disconnect still pending for its old state.
        handler.removeMessages(GamepadHandler.CMD_CONNECT, state);
        handler.sendMessageDelayed(
                handler.obtainMessage(GamepadHandler.CMD_CONNECT, state),
                60);
    }

    /**
     * Every code except CMD_CONNECT is posted again after being handled, so such a message keeps
     * repeating until release removes it.
     */
    public final class GamepadHandler extends Handler {
        public GamepadHandler(Looper looper) {
            super(looper);
        }

        static final int CMD_CONNECT = 2000;
        static final int CMD_REFRESH = 1000;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_REFRESH:
                    refreshDevices();
                    // Re-posts itself every 3000 ms, keeping arg1 and arg2; release stops it.
                    handler.sendMessageDelayed(Message.obtain(handler, msg.what, msg.arg1, msg.arg2), 3000);
                    return;
                case CMD_CONNECT:
                    // Checked at delivery, so a view detached during the 60 ms delay gets no
                    // connectEvent.
                    if (webView == null || !ViewCompat.isAttachedToWindow(webView)) {
                        return;
                    }

                    DeviceState device = (DeviceState) msg.obj;
                    if (device == null) {
                        return;
                    }

                    String js = String.format(Locale.US,
                            "window.NCGJsBridge.gamepad.connectEvent('%d', '%d')",
                            device.deviceId, device.mode);
                    webView.evaluateJs(js);
                    return;
                // Unknown codes fall out of both switches and reach the 64 ms resend below; codes
                // 6, 7 and 12 to 15 log a warning first.
                default:
                    switch (msg.what) {
                        case 6:
                        case 7:
                        case 12:
                        case 13:
                        case 14:
                        case 15: {
                            Logger2.warn("GP", "No need to append down/hold event");
                            break;
                        }
                    }
            }
            // 消息重发
            handler.sendMessageDelayed(Message.obtain(handler, msg.what, msg.arg1, msg.arg2), 64);
        }
    }

    /**
     * Page JS calls this off the UI thread, so the work is posted to the view and runs on the UI
     * thread. Nothing happens when webView is null, and exceptions, such as a context that is not
     * an Activity, are caught and logged.
     */
    @JavascriptInterface
    public final void showKeyboard() {
        Runnable action = () -> {
            if (webView == null || !ViewCompat.isAttachedToWindow(webView)) {
                return;
            }
            webView.requestFocus();
            InputMethodManager imm = (InputMethodManager) webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(webView, InputMethodManager.SHOW_FORCED);
            // Each height ratio this listener reports is passed to onKeyboardHeightChanged.
            ActivityCallbackUtils.listenKeyboardHeight((Activity) webView.getContext(), GamepadBridge.this::onKeyboardHeightChanged);
        };
        if (webView != null) {
            webView.post(() -> {
                try {
                    action.run();
                } catch (Exception e) {
                    Logger2.error("GP", e);
                }
            });
        }
    }

    /**
     * Sends the remaining screen share as a three-decimal string: a ratio of 0.6 sends "0.400".
     * Pad events are blocked while the keyboard covers part of the screen.
     */
    public void onKeyboardHeightChanged(float heightRatio) {
        String keyboardShow = String.format(Locale.US, "%.3f", 1 - heightRatio);
        if (webView != null) {
            // The bridge call is queued on the view's mainHandler rather than run on the thread
            // that reported the height.
            webView.mainHandler.post(() -> webView.callJsBridgeTwoArgs("onMessage", "cg_keyboard_show", keyboardShow));
        }
        // A ratio of 0 clears the block.
        setBlockEvent(heightRatio > 0);
    }

    @JavascriptInterface
    public final void hideKeyboard() {
        // Posted to the view like showKeyboard and guarded by the same attach check; the IME is
        // hidden for the view's window token.
        Runnable action = () -> {
            if (webView == null || !ViewCompat.isAttachedToWindow(webView)) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        };
        if (webView != null) {
            webView.post(() -> {
                try {
                    action.run();
                } catch (Exception e) {
                    Logger2.error("GP", e);
                }
            });
        }
    }

    /**
     * 开启手柄监听
     */
    @JavascriptInterface
    public final void startGamepad() {
        // Posting runs startMonitoring on the UI thread, where its attach check, handler message
        // and listener registration take place; exceptions are logged rather than returned to the
        // page.
        Logger2.debug("GP", "startGamepad");
        Runnable action = this::startMonitoring;
        if (webView != null) {
            webView.post(() -> {
                try {
                    action.run();
                } catch (Exception e) {
                    Logger2.error("GP", e);
                }
            });
        }
    }
}
