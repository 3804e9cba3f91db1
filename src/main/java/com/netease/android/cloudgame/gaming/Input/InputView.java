/*
 * Routes what the view receives from captured or hovering physical mice, gamepads, mapped devices,
 * keys and touches into the game session's send calls, and switches the on-screen virtual layout.
 * The dispatch overrides share one InputState: its sender, its active flag and the mouse button
 * flags, so a press recorded by one event is released by a later one. Layout changes arrive as a
 * KeyBoardConfig through on(KeyBoardConfig), which builds virtual views lazily, binds a touch
 * handler to the chosen view through TouchInputController and posts a KeyBoardRequest. Bus
 * registration, the device listener and the soft cursor view are set up on attach and undone on
 * detach.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.ws.data.ServerInputData;

import app.gaming.DeviceListener;
import app.gaming.DeviceManager;
import app.gaming.FloatBallController;
import app.gaming.GameSession;
import app.gaming.web.TouchResizeListener;
import gaming.touch.ActivityUtils;
import gaming.touch.CursorState;
import gaming.touch.GamePadHandler;
import gaming.touch.HideTimerBallController;
import gaming.touch.InputState;
import gaming.touch.LayoutUtils;
import gaming.touch.MouseState;
import gaming.touch.TouchInputController;

import app.log.Logger2;

import app.event.EventBusHolder;
import app.event.Subscribe;

import common.text.MessageBuilder;

import common.ui.ViewUtils;
import common.util.DensityUtil;

/**
 * 交互输入，包含了手柄，鼠标，触屏，键盘的事件分发
 */
public final class InputView extends FrameLayout {

    /**
     * Shared routing state. Its sender is the game session and its active flag is set in
     * gamepad-only sessions, which makes the mouse and key paths below skip the session entirely.
     */
    public final InputState inputRouter = new InputState();
    /**
     * Holds the view currently bound for touch input and its touch handler, so a layout switch can
     * unbind the old view before binding the new one.
     */
    public final TouchInputController mouseBinder = new TouchInputController();
    /**
     * Last applied layout other than the simple keyboard. isJoyPadEvent and
     * on(HardwareChangeEvent) read its type, and a KeyBoardChangeEvent re-applies it.
     */
    public KeyBoardConfig keyBoardConfig = new KeyBoardConfig(KeyBoardType.KEY_MOUSE,
            MouseType.TOUCH_MOUSE);

    /**
     * Read once here and never changed; in this mode on(KeyBoardConfig) turns each layout request
     * into a mouse-free one.
     */
    public final boolean onlyGamePadMode;
    public VirtualOnlyMouseView onlyMouseView;
    public VirtualKeyMouseJoyPadView keyMouseJoyPadView, joyPadView; // 可以组成键鼠，也可以组成手柄
    public VirtualSimpleKeyBoardView simpleKeyBoardView;

    public final GameSession settings;
    /**
     * Kept so virtual views created after an alpha change still get the latest alpha when first
     * shown.
     */
    public JoyPadAlphaEvent joyPadAlpha;
    /**
     * Every dispatch override casts this to HideTimerBallController: touches pass the event and
     * its result, and other input only refreshes it.
     */
    public final FloatBallController inputTracker;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        settings = ActivityUtils.getGameSession(getContext());
        // With no runtime request, both this and the router's active flag are false, so all input
        // paths are open.
        onlyGamePadMode = settings.getRuntimeRequest() != null && settings.getRuntimeRequest().onlyGamePad;
        inputRouter.sender = settings;
        inputRouter.active = settings.getRuntimeRequest() != null && settings.getRuntimeRequest().onlyGamePad;

        inputTracker = settings.getHeartbeat();
        // Applies the default key-mouse layout at once. The view is not attached yet, so no touch
        // handler is bound here; only the request is posted.
        on(keyBoardConfig);
    }

    /**
     * True only while the stored layout is the joypad one and the event's device is either already
     * in the device store or recognised by DeviceManager.isJoyPad. The lookup uses the device id,
     * so a device seen earlier counts even if isJoyPad would not match it.
     */
    public boolean isJoyPadEvent(InputEvent event) {
        if (!KeyBoardType.JOY_PAD.equals(keyBoardConfig.type)) {
            return false;
        }
        DeviceManager deviceManager = ActivityUtils.getGameSession(getContext()).getInputDeviceHelper();
        return deviceManager.deviceStore.devices.get(event.getDeviceId()) != null ||
                DeviceManager.isJoyPad(event.getDevice());
    }

    /**
     * Receives mouse input while the view holds pointer capture. Axis values here are relative
     * deltas, scaled by LayoutUtils before sending. In gamepad-only sessions, with no device or
     * with no sender, the event is refused by returning false; anything else is consumed, even
     * actions that send nothing.
     */
    @Override
    public boolean dispatchCapturedPointerEvent(MotionEvent event) {
        // 在支持捕获鼠标的设备上，通过这个接口上报鼠标事件
        if (event == null || event.getDevice() == null || inputRouter.active) {
            return false;
        }
        MouseState mouseState = inputRouter.mouseState;
        GameSession sender = inputRouter.sender;
        if (sender == null) {
            return false;
        }
        int dx = LayoutUtils.scaleDeltaX(event.getAxisValue(MotionEvent.AXIS_X));
        int dy = LayoutUtils.scaleDeltaY(event.getAxisValue(MotionEvent.AXIS_Y));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_BUTTON_PRESS:
                // Each newly held button sends its own press (100): 0 for primary, 1 for tertiary, 2 for
                // secondary. The matching flag is set so the release path knows what to send.
                if ((event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0 && !mouseState.leftDown) {
                    mouseState.leftDown = true;
                    sender.sendInput(100, 0, 0, dx, dy, MessageBuilder.eventStamp(event));
                }
                if ((event.getButtonState() & MotionEvent.BUTTON_TERTIARY) != 0 && !mouseState.middleDown) {
                    mouseState.middleDown = true;
                    sender.sendInput(100, 1, 0, dx, dy, MessageBuilder.eventStamp(event));
                }
                if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0 && !mouseState.rightDown) {
                    mouseState.rightDown = true;
                    sender.sendInput(100, 2, 0, dx, dy, MessageBuilder.eventStamp(event));
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                CursorState cursorState = mouseState.cursorState;
                // The soft cursor is drawn locally only when enabled, ready, attached and given an
                // image; otherwise the remote side gets relative movement and the local cursor is
                // hidden.
                if (LayoutUtils.softCursorEnabled && LayoutUtils.softCursorReady
                        && cursorState.cursorView != null
                        && ViewUtils.isAttachedToWindow(cursorState.cursorView)
                        && !TextUtils.isEmpty(LayoutUtils.cursorImage)) {
                    // 本地绘制光标时上报绝对坐标
                    if (cursorState.cursorView != null) {
                        sender.setRelativeMouse(false);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cursorState.cursorView.getLayoutParams();
                        if (params != null) {
                            cursorState.cursorX += dx;
                            cursorState.cursorY += dy;
                            cursorState.cursorX = LayoutUtils.clampX(cursorState.cursorX);
                            // Y is clamped to the range 0 to maxY inline, while X uses clampX. For
                            // example, cursorY 10 moved by dy -25 gives -15 and is clamped to 0,
                            // so the cursor stops at the top edge instead of going off screen.
                            cursorState.cursorY = cursorState.cursorY < 0.0F
                                    ? 0.0F : Math.min(cursorState.cursorY, LayoutUtils.maxY);
                            params.topMargin = (int) cursorState.cursorY;
                            params.leftMargin = (int) cursorState.cursorX;
                            cursorState.cursorView.setLayoutParams(params);
                        }
                        cursorState.showCursor(true);
                        cursorState.updateCursor();
                    }
                    // The hotspot offset is added before conversion, so the remote position is the
                    // image's pointing spot rather than its top-left corner.
                    sender.sendInput(102, 1,
                            LayoutUtils.toRemoteX(cursorState.cursorX + cursorState.hotspotX),
                            LayoutUtils.toRemoteY(cursorState.cursorY + cursorState.hotspotY),
                            MessageBuilder.eventStamp(event));
                    break;
                }
                // Fallback when the soft cursor cannot be drawn: the session switches to relative
                // mode and the raw deltas are sent.
                cursorState.showCursor(false);
                sender.setRelativeMouse(true);
                sender.sendInput(102, 0, dx, dy, MessageBuilder.eventStamp(event));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_BUTTON_RELEASE: {
                // Release (101) is sent only for buttons recorded as down, and the flag is cleared
                // first. Cancel or outside events with nothing pressed send nothing. A button
                // release keeps buttons that are still held.
                int held = event.getActionMasked() == MotionEvent.ACTION_BUTTON_RELEASE
                        ? event.getButtonState() : 0;
                if (mouseState.leftDown && (held & MotionEvent.BUTTON_PRIMARY) == 0) {
                    mouseState.leftDown = false;
                    sender.sendInput(101, 0, 0, 0, 0, MessageBuilder.eventStamp(event));
                }
                if (mouseState.middleDown && (held & MotionEvent.BUTTON_TERTIARY) == 0) {
                    mouseState.middleDown = false;
                    sender.sendInput(101, 1, 0, 0, 0, MessageBuilder.eventStamp(event));
                }
                if (mouseState.rightDown && (held & MotionEvent.BUTTON_SECONDARY) == 0) {
                    mouseState.rightDown = false;
                    sender.sendInput(101, 2, 0, 0, 0, MessageBuilder.eventStamp(event));
                }
                break;
            }
            // Scroll sends the wheel amount truncated to int, along with the same scaled deltas.
            case MotionEvent.ACTION_SCROLL:
                sender.sendInput(103, 0, dx, dy, (int) event.getAxisValue(MotionEvent.AXIS_VSCROLL),
                        MessageBuilder.eventStamp(event));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Handles non-touch motion. Mapped devices go to their own handler first, even in gamepad-only
     * sessions; mice and gamepads are handled only when the router is inactive. A true result also
     * refreshes the joypad view when the event counts as a joypad event.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        ((HideTimerBallController) inputTracker).refresh();
        boolean dispatch = false;
        if (event != null && event.getDevice() != null) {
            InputDevice device = event.getDevice();
            // Mapped devices are tested first, so a device that is both mapped and a mouse or
            // gamepad never reaches the paths below.
            if (DeviceManager.isMappedDevice(device)) {
                dispatch = inputRouter.mappedDeviceHandler.handle(inputRouter.sender, event);
            } else if (!inputRouter.active) {
                if (DeviceManager.isMouse(device)) {
                    MouseState mouseState = inputRouter.mouseState;
                    GameSession sender = inputRouter.sender;
                    if (sender != null) {
                        boolean captured;
                        // From API 26 capture is requested here, and later mouse events go through
                        // dispatchCapturedPointerEvent. Older systems cannot capture, so the
                        // session uses absolute coordinates and a toast is shown once per
                        // MouseState.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            captured = false;
                        } else {
                            if (!hasPointerCapture()) {
                                requestPointerCapture();
                            }
                            captured = true;
                        }
                        if (!captured) {
                            sender.setRelativeMouse(false);
                            if (!mouseState.unsupportedToastShown) {
                                mouseState.unsupportedToastShown = true;
                                DensityUtil.showToastWithDuration(R.string.physical_mouse_unsupport_toast, 1);
                            }
                        }
                        // Here the axes are absolute screen positions, so they are mapped to
                        // remote coordinates instead of being scaled as deltas.
                        int x = LayoutUtils.toRemoteX(event.getAxisValue(MotionEvent.AXIS_X));
                        int y = LayoutUtils.toRemoteY(event.getAxisValue(MotionEvent.AXIS_Y));
                        // Plain down, up and move are consumed without sending; button state is
                        // tracked through the BUTTON_PRESS and BUTTON_RELEASE actions instead.
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_MOVE:
                                dispatch = true;
                                break;
                            case MotionEvent.ACTION_OUTSIDE:
                                mouseState.releaseButtons(sender, x, y, event, 0);
                                dispatch = true;
                                break;
                            // A hover move means no button is held, so any buttons still flagged
                            // as down are released first, with held state 0, before the absolute
                            // move is sent.
                            case MotionEvent.ACTION_HOVER_MOVE:
                                mouseState.releaseButtons(sender, x, y, event, 0);
                                sender.sendInput(102, 1, x, y, MessageBuilder.eventStamp(event));
                                dispatch = true;
                                break;
                            // Scroll passes 1 in the slot where the captured path passes 0,
                            // together with absolute coordinates in place of deltas.
                            case MotionEvent.ACTION_SCROLL:
                                sender.sendInput(103, 1, x, y, (int) event.getAxisValue(MotionEvent.AXIS_VSCROLL),
                                        MessageBuilder.eventStamp(event));
                                dispatch = true;
                                break;
                            case MotionEvent.ACTION_HOVER_ENTER:
                            case MotionEvent.ACTION_HOVER_EXIT:
                                dispatch = true;
                                break;
                            // Same per-button press logic as the captured path, but with absolute
                            // coordinates and 1 in the third argument where that path passes 0.
                            case MotionEvent.ACTION_BUTTON_PRESS:
                                if ((event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0 && !mouseState.leftDown) {
                                    mouseState.leftDown = true;
                                    sender.sendInput(100, 0, 1, x, y, MessageBuilder.eventStamp(event));
                                }
                                if ((event.getButtonState() & MotionEvent.BUTTON_TERTIARY) != 0 && !mouseState.middleDown) {
                                    mouseState.middleDown = true;
                                    sender.sendInput(100, 1, 1, x, y, MessageBuilder.eventStamp(event));
                                }
                                if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0 && !mouseState.rightDown) {
                                    mouseState.rightDown = true;
                                    sender.sendInput(100, 2, 1, x, y, MessageBuilder.eventStamp(event));
                                }
                                dispatch = true;
                                break;
                            case MotionEvent.ACTION_BUTTON_RELEASE:
                                mouseState.releaseButtons(sender, x, y, event, event.getButtonState());
                                dispatch = true;
                                break;
                            default:
                                break;
                        }
                    }
                } else if (!DeviceManager.isFilteredDevice(device) && DeviceManager.isGamepad(device)) {
                    dispatch = GamePadHandler.handle(inputRouter.sender, event);
                }
            }
        }
        // The joypad view is refreshed only for events that were actually consumed.
        if (dispatch && isJoyPadEvent(event)) {
            if (joyPadView != null) {
                joyPadView.refreshJoyView();
            }
        }
        return dispatch;
    }

    /**
     * Key routing in the same order as motion: mapped devices first, then, only when the router is
     * inactive, gamepads, then other unfiltered devices. Keys left unconsumed may still go to the
     * local soft keyboard.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        ((HideTimerBallController) inputTracker).refresh();
        boolean dispatch = false;
        if (event != null && event.getDevice() != null) {
            InputDevice device = event.getDevice();
            if (DeviceManager.isMappedDevice(device)) {
                dispatch = inputRouter.mappedDeviceHandler.handle(inputRouter.sender, event);
            } else if (!inputRouter.active) {
                if (DeviceManager.isGamepad(device)) {
                    dispatch = GamePadHandler.handle(inputRouter.sender, event);
                } else if (!DeviceManager.isFilteredDevice(device)) {
                    // Back is given to MouseState so the session decides whether it is consumed.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dispatch = MouseState.handleBackKey(inputRouter.sender, event);
                    } else {
                        // Up and down d-pad keys from other devices are consumed without sending
                        // anything, so they do not reach the rest of the view tree.
                        dispatch = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN;
                    }
                }
            }
        }
        if (dispatch && isJoyPadEvent(event)) {
            if (joyPadView != null) {
                joyPadView.refreshJoyView();
            }
        }
        // Runs only when nothing above consumed the key, and only if the local keyboard is
        // visible, in local pad mode and its input field has focus; otherwise the unconsumed
        // result is returned.
        if (!dispatch && simpleKeyBoardView != null) {
            // 本地软键盘显示且获得焦点时，由其处理按键
            MobileLocalSoftKeyboardView localKeyboard = simpleKeyBoardView.localKeyboardView;
            if (localKeyboard != null && localKeyboard.getVisibility() == VISIBLE
                    && simpleKeyBoardView.padType == VirtualSimpleKeyBoardView.PadType.LOCAL
                    && localKeyboard.input.hasFocus()
                    && localKeyboard.input.dispatchKeyEvent(event)) {
                return true;
            }
        }

        return dispatch;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        ((HideTimerBallController) inputTracker).refresh();
        return super.dispatchKeyShortcutEvent(event);
    }

    /**
     * The super result is passed to the tracker, so it knows whether a child view consumed the
     * touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean dispatch = super.dispatchTouchEvent(event);
        ((HideTimerBallController) inputTracker).handleEvent(event, dispatch);
        return dispatch;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        ((HideTimerBallController) inputTracker).refresh();
        return super.dispatchTrackballEvent(event);
    }

    /**
     * Applies a layout. Simple-keyboard requests are dropped while the right ball is enabled and
     * are never stored, so keyBoardConfig keeps the layout to return to. The current layout's view
     * is created once and reused, then bound for touch when attached, and a KeyBoardRequest is
     * posted even when nothing could be bound.
     */
    @Subscribe("on_key_board_change")
    public void on(KeyBoardConfig config) {
        if (config == null) {
            return;
        }
        // Reads the stored layout's flag, not the incoming one, so a simple keyboard is refused
        // while the current layout uses the right ball.
        if (KeyBoardType.SIMPLE_KEYBOARD.equals(config.type) && keyBoardConfig.rightBallEnabled) {
            return;
        }

        // Stored before the gamepad-only remap below, so in that mode the stored type can be
        // KEY_MOUSE while the request built below is JOY_PAD.
        if (!KeyBoardType.SIMPLE_KEYBOARD.equals(config.type)) {
            keyBoardConfig = config;
        }

        // 仅手柄模式下只保留手柄可用的布局
        KeyBoardRequest request = new KeyBoardRequest(config);
        // Key-mouse and joypad both become a joypad without mouse, keeping the right-ball flag;
        // only-mouse stays but loses its mouse. Any other type, the simple keyboard included,
        // returns here without posting a request.
        if (onlyGamePadMode) {
            if (config.type == KeyBoardType.ONLY_MOUSE) {
                KeyBoardConfig c = new KeyBoardConfig(KeyBoardType.ONLY_MOUSE, MouseType.NONE);
                request = new KeyBoardRequest(c);
            } else if (config.type == KeyBoardType.JOY_PAD) {
                KeyBoardConfig c = new KeyBoardConfig(KeyBoardType.JOY_PAD, MouseType.NONE, config.rightBallEnabled);
                request = new KeyBoardRequest(c);
            } else if (config.type == KeyBoardType.KEY_MOUSE) {
                // 隐藏键鼠转为手柄
                KeyBoardConfig c = new KeyBoardConfig(KeyBoardType.JOY_PAD, MouseType.NONE, config.rightBallEnabled);
                request = new KeyBoardRequest(c);
            } else {
                return;
            }
        }

        // The simple keyboard leaves view null, which skips touch binding below but still posts
        // the request.
        View view = null;
        switch (request.config.type) {
            case SIMPLE_KEYBOARD:
                break;
            case ONLY_MOUSE:
                if (onlyMouseView == null) {
                    onlyMouseView = new VirtualOnlyMouseView(this);
                }
                view = onlyMouseView.getMouseView();
                break;
            case KEY_MOUSE:
                if (keyMouseJoyPadView == null) {
                    keyMouseJoyPadView = new VirtualKeyMouseJoyPadView(this, KeyBoardType.KEY_MOUSE);
                }
                if (joyPadAlpha != null) {
                    keyMouseJoyPadView.setAlpha(joyPadAlpha.alpha);
                }

                view = keyMouseJoyPadView.getMouseView();
                break;
            case JOY_PAD:
                if (joyPadView == null) {
                    joyPadView = new VirtualKeyMouseJoyPadView(this, KeyBoardType.JOY_PAD);
                }
                if (joyPadAlpha != null) {
                    joyPadView.setAlpha(joyPadAlpha.alpha);
                }

                view = joyPadView.getMouseView();
                break;
            default:
                throw new IllegalArgumentException("unknown keyboard event");
        }

        // Created on any applied layout, so dispatchKeyEvent can reach the local keyboard once a
        // layout has been applied.
        if (simpleKeyBoardView == null) {
            simpleKeyBoardView = new VirtualSimpleKeyBoardView(this);
        }

        // view 必须 attached
        MouseType mouseType = request.config.mouseType;
        // Binding needs an attached view; an unattached one keeps the previous binding unchanged.
        if (view != null && ViewUtils.isAttachedToWindow(view)) {
            if (mouseBinder.sender == null) {
                mouseBinder.sender = ActivityUtils.getGameSession(view.getContext());
            }
            if (mouseBinder.mouseType.equals(mouseType) && view.equals(mouseBinder.view)) {
                Logger2.log("double request skipping");
            }
            // The old view is made non-clickable, loses its listener and has its handler reset, so
            // touches on it stop reaching the session and nothing stays half-pressed.
            if (!view.equals(mouseBinder.view) && mouseBinder.view != null) {
                mouseBinder.view.setClickable(false);
                mouseBinder.view.setOnTouchListener(null);
                if (mouseBinder.touchHandler != null) {
                    mouseBinder.touchHandler.reset();
                }
            }
            mouseBinder.view = view;
            view.setClickable(true);
            switch (mouseType) {
                case NONE:
                    mouseBinder.touchHandler = null;
                    break;
                case TOUCH_MOUSE:
                    // On the cloud phone the free area's touches are the phone's own pointers, scaled to
                    // its screen; its only-mouse layout keeps the touch mouse.
                    RuntimeRequest runtime = mouseBinder.sender.getRuntimeRequest();
                    // Runtime present, not a PC and not the only-mouse layout: touches go through
                    // TouchResizeListener, which is also handed to a MobileActivity panel. A
                    // missing runtime falls to the cloud PC handler.
                    if (runtime != null && !runtime.pc && !KeyBoardType.ONLY_MOUSE.equals(request.config.type)) {
                        TouchResizeListener pointers = new TouchResizeListener(view, mouseBinder.sender);
                        mouseBinder.touchHandler = pointers;
                        if (getContext() instanceof MobileActivity) {
                            ((MobileActivity) getContext()).panel.touchHandler = pointers;
                        }
                    } else {
                        // Inner handler instances are bound to mouseBinder, so they share its
                        // sender and view.
                        mouseBinder.touchHandler = mouseBinder.new CloudPcTouchHandler();
                    }
                    break;
                case MOVE_MOUSE:
                    mouseBinder.touchHandler = mouseBinder.new TouchPadHandler();
                    break;
                case GAME_PAD_RIGHT_BALL:
                    mouseBinder.touchHandler = mouseBinder.new MouseTouchHandler();
                    break;
                default:
                    throw new IllegalArgumentException("nonsupport mouse type");
            }
            view.setOnTouchListener(mouseBinder.touchHandler);
        }

        // Posted after binding, so subscribers see the request once the touch handler is in place.
        EventBusHolder.instance.post(request);

    }

    /**
     * Takes focus so key events reach dispatchKeyEvent, registers for bus events, rescans input
     * devices, and adds the soft cursor view the first time.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setFocusable(true);
        requestFocus();
        EventBusHolder.instance.register(this);
        DeviceManager deviceManager = settings.getInputDeviceHelper();
        Context context = getContext();
        deviceManager.updateDevices(DeviceManager.scanDevices());
        // The null check keeps one device listener per manager across repeated attaches;
        // onDetachedFromWindow clears it so the next attach registers again.
        if (context != null && deviceManager.deviceListener == null) {
            deviceManager.inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            DeviceListener listener = new DeviceListener(deviceManager);
            deviceManager.deviceListener = listener;
            deviceManager.inputManager.registerInputDeviceListener(listener, null);
        }

        CursorState cursorState = inputRouter.mouseState.cursorState;
        // The cursor view is added once and kept as a child, and the view's tag points to the
        // cursor state.
        if (cursorState.cursorView == null) {
            setTag(cursorState);
            cursorState.cursorView = new ImageView(getContext());
            cursorState.cursorView.setImageResource(R.drawable.gaming_default_mouse);
            cursorState.cursorView.setVisibility(cursorState.visible ? VISIBLE : GONE);
            addView(cursorState.cursorView, new LayoutParams(cursorState.size, cursorState.size));
            EventBusHolder.instance.register(cursorState);
        }
    }

    /**
     * Undoes the attach steps: bus registration, the device listener and pointer capture on API 26
     * and later. The cursor view stays as a child.
     */
    @Override
    public void onDetachedFromWindow() {
        EventBusHolder.instance.unregister(this);
        DeviceManager deviceManager = ActivityUtils.getGameSession(getContext()).getInputDeviceHelper();
        if (deviceManager.inputManager != null && deviceManager.deviceListener != null) {
            deviceManager.inputManager.unregisterInputDeviceListener(deviceManager.deviceListener);
            // Cleared so the next onAttachedToWindow registers a new listener.
            deviceManager.deviceListener = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasPointerCapture()) {
            releasePointerCapture();
        }
        CursorState cursorState = inputRouter.mouseState.cursorState;
        EventBusHolder.instance.unregister(cursorState);

        super.onDetachedFromWindow();
    }

    /**
     * The session's resolution is given the view's size on every layout pass.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        settings.getResolution().updateSize(getWidth(), getHeight());
    }

    @Subscribe("on_server_input")
    public void on(ServerInputData input) {
        // The cloud phone asks for the local keyboard (the cloud PC's session turns it into a config itself).
        if (input.isShowKeyboardInput()) {
            on(new KeyBoardConfig(KeyBoardType.SIMPLE_KEYBOARD, MouseType.NONE));
        }
    }

    /**
     * Shares the bus key with on(KeyBoardConfig); a KeyBoardChangeEvent re-applies the stored
     * layout, for example to go back from the simple keyboard.
     */
    @Subscribe("on_key_board_change")
    public void on(KeyBoardChangeEvent event) {
        on(keyBoardConfig);
    }

    /**
     * Stores the alpha for views created later and applies it to any that exist now.
     */
    @Subscribe("on_joy_pad_alpha_change")
    public void on(JoyPadAlphaEvent event) {
        joyPadAlpha = event;
        if (keyMouseJoyPadView != null) {
            keyMouseJoyPadView.setAlpha(event.alpha);
        }
        if (joyPadView != null) {
            joyPadView.setAlpha(event.alpha);
        }
    }

    /**
     * Reacts only in the joypad layout. Plugged and connected shows the plug-in state; any
     * disconnect shows plug-off; plugged but not connected does nothing.
     */
    @Subscribe("on_hardware_change")
    public void on(DeviceManager.HardwareChangeEvent event) {
        if (KeyBoardType.JOY_PAD.equals(keyBoardConfig.type)) {
            if (event.plugged && event.device.connected) {
                if (joyPadView != null) {
                    joyPadView.showJoyPadPlugin();
                }
                DensityUtil.showToast(R.string.gaming_game_pad_plugin);
            } else if (!event.device.connected) {
                if (joyPadView != null) {
                    joyPadView.showJoyPadPlugOff();
                }
                DensityUtil.showToast(R.string.gaming_game_pad_plugoff);
            }
        }
    }

    /**
     * Applies name visibility to both key-mouse and joypad views when they exist; the only-mouse
     * view is not changed.
     */
    @Subscribe("on_key_name_visible_change")
    public void on(KeyNameVisibleEvent event) {
        if (keyMouseJoyPadView != null) {
            keyMouseJoyPadView.setKeyNameVisible(event.visible);
        }
        if (joyPadView != null) {
            joyPadView.setKeyNameVisible(event.visible);
        }
    }

    /**
     * A layout choice: the virtual layout and how touches on its free area act as a mouse.
     */
    public static final class KeyBoardConfig {
        public final KeyBoardType type;
        public final MouseType mouseType;
        /**
         * Mutable, while type and mouse type are final; false unless set by the three-argument
         * constructor.
         */
        public boolean rightBallEnabled;

        public KeyBoardConfig(KeyBoardType type, MouseType mouseType) {
            this.type = type;
            this.mouseType = mouseType;
            this.rightBallEnabled = false;
        }

        public KeyBoardConfig(KeyBoardType type, MouseType mouseType, boolean rightBallEnabled) {
            this.type = type;
            this.mouseType = mouseType;
            this.rightBallEnabled = rightBallEnabled;
        }
    }

    public enum KeyBoardType {
        SIMPLE_KEYBOARD,
        ONLY_MOUSE,
        KEY_MOUSE,
        JOY_PAD,
    }

    public enum MouseType {
        NONE,
        TOUCH_MOUSE,
        MOVE_MOUSE,
        GAME_PAD_RIGHT_BALL
    }

    /**
     * Wrapper posted on the bus after each applied layout; in gamepad-only sessions its config can
     * differ from the one passed in.
     */
    public static final class KeyBoardRequest {
        public final KeyBoardConfig config;

        public KeyBoardRequest(KeyBoardConfig config) {
            this.config = config;
        }
    }

    /**
     * Has no data; only its arrival matters, and it makes the view re-apply the stored layout.
     */
    public static final class KeyBoardChangeEvent {
    }

    public static final class JoyPadAlphaEvent {
        public final float alpha;

        public JoyPadAlphaEvent(float alpha) {
            this.alpha = alpha;
        }
    }

    public static final class KeyNameVisibleEvent {
        public final boolean visible;

        public KeyNameVisibleEvent(boolean visible) {
            this.visible = visible;
        }
    }


}
