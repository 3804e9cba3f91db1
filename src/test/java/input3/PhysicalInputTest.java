/*
 * Feeds synthetic physical-device events into the cloud-PC game screen and checks the commands the
 * stub gateway receives. plug registers a fake device with Robolectric's InputManager shadow, and
 * motion and key build events tagged through from with that device's id, so the code under test
 * can look the device up. Mouse events enter InputView through dispatchCapturedPointerEvent or
 * dispatchGenericMotionEvent; keys and gamepad events go through the activity. Every event built
 * here has event time 200, and every mouse command the tests expect ends in 200, matching it.
 */
package input3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.netease.android.cloudgame.gaming.Input.InputView;

import gaming.touch.LayoutUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowToast;

/** Physical mouse, keyboard and gamepad on the cloud-PC screen (keys as the activity takes them), and gamepad hot-plug. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PhysicalInputTest {
    /**
     * A fresh screen per test, giving the activity, session, input views and stub gateway.
     */
    @Rule
    public final GameScreen screen = new GameScreen();

    /**
     * The device must be registered before any event names its id, because from resolves the id
     * with InputDevice.getDevice.
     */
    static InputDevice plug(int id, int sources, int keyboardType) {
        InputDevice device = InputDeviceBuilder.newBuilder().setId(id).setName("dev" + id).setExternal(true)
                .setSources(sources).setKeyboardType(keyboardType).build();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(device);
        return device;
    }

    /**
     * One mouse-tool pointer at x, y with vertical scroll; AXIS_Z and AXIS_RZ get half of x and y
     * so a joystick event also carries a second stick.
     */
    static MotionEvent motion(int action, int device, int source, int buttons, float x, float y, float scroll) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        c.setAxisValue(MotionEvent.AXIS_VSCROLL, scroll);
        c.setAxisValue(MotionEvent.AXIS_Z, x / 2);
        c.setAxisValue(MotionEvent.AXIS_RZ, y / 2);
        // Down time 100, event time 200, one pointer, no meta state, the given buttons, precision
        // 1 by 1, no flags.
        return from(device, MotionEvent.obtain(100, 200, action, 1, new MotionEvent.PointerProperties[]{p},
                new MotionEvent.PointerCoords[]{c}, 0, buttons, 1, 1, device, 0, source, 0));
    }

    static KeyEvent key(int action, int code, int device, int source) {
        // Down time 100, event time 200, no repeat, no meta state, no scan code.
        return from(device, new KeyEvent(100, 200, action, code, 0, 0, device, 0, 0, source));
    }

    /** Robolectric hands an event its device only when told. */
    static <T extends InputEvent> T from(int device, T event) {
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(InputDevice.getDevice(device));
        return event;
    }

    @Test
    public void capturedMouseSendsRelativeMovesAndButtons() throws Exception {
        screen.start("cloud_pc", false);
        // A mouse without a keyboard, registered as id 7 before any event uses it.
        plug(7, InputDevice.SOURCE_MOUSE, InputDevice.KEYBOARD_TYPE_NONE);
        // Sensitivity 2 doubles relative moves: the 6, -3 below arrive as 12, -6.
        LayoutUtils.mouseSensitivity = 2f;
        InputView input = screen.input;
        // The captured path reports the event as handled; the secondary button is sent as 2 in the
        // press.
        assertTrue(input.dispatchCapturedPointerEvent(motion(MotionEvent.ACTION_DOWN, 7, InputDevice.SOURCE_MOUSE_RELATIVE,
                MotionEvent.BUTTON_SECONDARY, 0, 0, 0)));
        input.dispatchCapturedPointerEvent(motion(MotionEvent.ACTION_MOVE, 7, InputDevice.SOURCE_MOUSE_RELATIVE, 0, 6, -3, 0));
        // A scroll of -1 arrives unscaled in the 103 command.
        input.dispatchCapturedPointerEvent(motion(MotionEvent.ACTION_SCROLL, 7, InputDevice.SOURCE_MOUSE_RELATIVE, 0, 0, 0, -1));
        input.dispatchCapturedPointerEvent(motion(MotionEvent.ACTION_UP, 7, InputDevice.SOURCE_MOUSE_RELATIVE, 0, 0, 0, 0));
        // The static sensitivity is set back to 1 before the waits so later tests start from the
        // default.
        LayoutUtils.mouseSensitivity = 1f;
        assertTrue(screen.gateway.awaitInput("100 2 0 0 0 200", 3000));
        assertTrue(screen.gateway.awaitInput("102 0 12 -6 200", 3000));
        assertTrue(screen.gateway.awaitInput("103 0 0 0 -1 200", 3000));
        assertTrue(screen.gateway.awaitInput("101 2 0 0 0 200", 3000));
    }

    @Test
    public void capturedMouseKeepsLeftHeldWhileRightClicks() throws Exception {
        // Right press and release while left is held: right is pressed and released, left stays down until lifted.
        screen.start("cloud_pc", false);
        plug(7, InputDevice.SOURCE_MOUSE, InputDevice.KEYBOARD_TYPE_NONE);
        InputView input = screen.input;
        int src = InputDevice.SOURCE_MOUSE_RELATIVE, left = MotionEvent.BUTTON_PRIMARY, right = MotionEvent.BUTTON_SECONDARY;
        input.dispatchCapturedPointerEvent(motion(MotionEvent.ACTION_DOWN, 7, src, left, 0, 0, 0));
        // BUTTON_PRESS holds both buttons; only the newly added right button is sent as a press.
        input.dispatchCapturedPointerEvent(motion(MotionEvent.ACTION_BUTTON_PRESS, 7, src, left | right, 0, 0, 0));
        // Left is still set, so only right is released.
        input.dispatchCapturedPointerEvent(motion(MotionEvent.ACTION_BUTTON_RELEASE, 7, src, left, 0, 0, 0));
        // UP with no buttons left releases the left button.
        input.dispatchCapturedPointerEvent(motion(MotionEvent.ACTION_UP, 7, src, 0, 0, 0, 0));
        assertTrue(screen.gateway.awaitInput("101 0 0 0 0 200", 3000));
        // Only press (100) and release (101) commands are compared; other commands are filtered
        // out.
        assertEquals(java.util.Arrays.asList("100 0 0 0 0 200", "100 2 0 0 0 200", "101 2 0 0 0 200", "101 0 0 0 0 200"),
                screen.gateway.inputs.stream().filter(c -> c.startsWith("100 ") || c.startsWith("101 "))
                        .collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void hoveringMouseSendsAbsolutePositions() throws Exception {
        screen.start("cloud_pc", false);
        plug(8, InputDevice.SOURCE_MOUSE, InputDevice.KEYBOARD_TYPE_NONE);
        InputView input = screen.input;
        // Hovering at the centre of 1280x720 is half of each axis, 32768.
        input.dispatchGenericMotionEvent(motion(MotionEvent.ACTION_HOVER_MOVE, 8, InputDevice.SOURCE_MOUSE, 0, 640, 360, 0));
        // The press at the top right corner: x clamps to 65535 and y is 0.
        input.dispatchGenericMotionEvent(motion(MotionEvent.ACTION_BUTTON_PRESS, 8, InputDevice.SOURCE_MOUSE,
                MotionEvent.BUTTON_PRIMARY, 1280, 0, 0));
        input.dispatchGenericMotionEvent(motion(MotionEvent.ACTION_BUTTON_RELEASE, 8, InputDevice.SOURCE_MOUSE, 0, 1280, 0, 0));
        assertTrue(screen.gateway.awaitInput("102 1 32768 32768 200", 3000));
        assertTrue(screen.gateway.awaitInput("100 0 1 65535 0 200", 3000));
        assertTrue(screen.gateway.awaitInput("101 0 1 65535 0 200", 3000));
    }

    @Test
    public void keyboardKeysGoAsTheyAreAndBackBecomesEscape() throws Exception {
        screen.start("cloud_pc", false);
        plug(9, InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
        // The activity reports the key as consumed.
        assertTrue(screen.activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W, 9, InputDevice.SOURCE_KEYBOARD)));
        screen.activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W, 9, InputDevice.SOURCE_KEYBOARD));
        // The key's name is the platform's (Robolectric names key codes by number).
        String w = KeyEvent.keyCodeToString(KeyEvent.KEYCODE_W).replace("KEYCODE_", "");
        // 51 is the platform's KEYCODE_W, followed by the key's name.
        assertTrue(screen.gateway.awaitInput("104 51 " + w + " 0", 3000));
        assertTrue(screen.gateway.awaitInput("105 51 " + w + " 0", 3000));
        // The phone's own back key is ESCAPE on the remote.
        InputDevice builtIn = InputDeviceBuilder.newBuilder().setId(12).setName("keys").setExternal(false)
                .setSources(InputDevice.SOURCE_KEYBOARD).build();
        // setExternal(false) makes this the phone's own keyboard, the source whose back key is
        // remapped.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(builtIn);
        assertTrue(screen.activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 12, InputDevice.SOURCE_KEYBOARD)));
        // Back is sent as 111, the platform's KEYCODE_ESCAPE, with the name ESCAPE.
        assertTrue(screen.gateway.awaitInput("104 111 ESCAPE 0", 3000));
    }

    @Test
    public void gamepadButtonsAndSticksReachTheRemotePad() throws Exception {
        screen.start("cloud_pc", false);
        // Gamepad and joystick sources together, so both buttons and axes come from this one
        // device.
        int pad = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
        plug(10, pad, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC);
        screen.layout(InputView.KeyBoardType.JOY_PAD, InputView.MouseType.NONE, false);
        assertTrue(screen.activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 10, pad)));
        screen.activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 10, pad));
        // x 1 and y -0.5, with the derived Z 0.5 and RZ -0.25, describe both sticks in one event.
        assertTrue(screen.activity.dispatchGenericMotionEvent(motion(MotionEvent.ACTION_MOVE, 10, InputDevice.SOURCE_JOYSTICK, 0, 1, -0.5f, 0)));
        assertTrue(screen.gateway.awaitInput("112 0 0 0", 3000));
        assertTrue(screen.gateway.awaitInput("114 0 0 0", 3000));
        // Stick 1 from x and y: fully right and half up on a range of about ±32767.
        assertTrue(screen.gateway.awaitInput("113 0 1 32767 -16383", 3000));
        // Stick 2 from Z and RZ, half of stick 1's values.
        assertTrue(screen.gateway.awaitInput("113 0 2 16384 -8192", 3000));
        // The on-screen pad steps aside for the physical one.
        assertTrue(screen.input.joyPadView.physicalPadActive);
    }

    @Test
    public void gamepadHotPlugShowsToastsInTheJoypadLayout() throws Exception {
        screen.start("cloud_pc", false);
        screen.layout(InputView.KeyBoardType.JOY_PAD, InputView.MouseType.NONE, false);
        InputDevice pad = plug(11, InputDevice.SOURCE_GAMEPAD, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC);
        // Calling the session's listener directly drives the hot-plug path without the platform
        // reporting the device.
        InputManager.InputDeviceListener listener = screen.session.getInputDeviceHelper().deviceListener;
        listener.onInputDeviceAdded(pad.getId());
        // Idling runs the main-looper work queued by the callback before the latest toast is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(com.netease.android.cloudgame.gaming.R.string.gaming_game_pad_plugin),
                ShadowToast.getTextOfLatestToast());
        // A plugged pad marks the on-screen pad as standing aside.
        assertTrue(screen.input.joyPadView.physicalPadActive);
        listener.onInputDeviceRemoved(pad.getId());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(com.netease.android.cloudgame.gaming.R.string.gaming_game_pad_plugoff),
                ShadowToast.getTextOfLatestToast());
        // After the pad is removed the on-screen pad is still shown.
        assertEquals(View.VISIBLE, screen.input.joyPadView.getVisibility());
    }
}
