/*
 * Drives the game screen's virtual input layouts and checks the command strings the stub gateway
 * receives. Each test starts a screen through the GameScreen rule, may seed key-mapping plans,
 * switches layout with screen.layout or a KeyBoardConfig, then dispatches synthetic touches or
 * keyboard actions, waits on gateway.awaitInput and often compares the whole gateway.inputs list
 * in order. The helpers tap, child, find and combo build events and locate key views inside a
 * layout's ViewGroup. The absolute-mouse tests trace touch points through a letterboxed 4:3 video
 * into the 0 to 65535 range the gateway receives.
 */
package input3;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.Input.MobileLocalSoftKeyboardView;
import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.gaming.GameHost;
import app.gaming.keyview.DirectionPadView;
import app.gaming.keyview.KeyEditableView;
import gaming.touch.LayoutUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The game screens' virtual layouts as the menus switch them: touch mouse, plan keys, joypad, simple keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LayoutSwitchTest {
    /**
     * A fresh screen per test, giving the activity, session, input views and stub gateway.
     */
    @Rule
    public final GameScreen screen = new GameScreen();

    /**
     * Dispatches straight to the given view, bypassing the activity, with down and up at one point
     * 40 ms apart and no move between.
     */
    static void tap(View v, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Returns the first child that is an instance of type and, when name is given, whose key item
     * has that name; null when none matches. With a non-null name every matching-type child is
     * cast to KeyEditableView, so type must be one.
     */
    static <T> T child(ViewGroup pad, Class<T> type, String name) {
        for (int i = 0; i < pad.getChildCount(); i++) {
            View v = pad.getChildAt(i);
            if (type.isInstance(v) && (name == null || name.equals(((KeyEditableView) v).get().name))) {
                return type.cast(v);
            }
        }
        return null;
    }

    @Test
    public void touchAsMouseInTheOnlyMouseLayoutReachesTheGateway() throws Exception {
        // Cloud PC in the only-mouse layout with touch as mouse; the key-mouse pad must then be
        // hidden.
        screen.start("cloud_pc", false).layout(InputView.KeyBoardType.ONLY_MOUSE, InputView.MouseType.TOUCH_MOUSE, false);
        View mouse = screen.input.onlyMouseView.getMouseView();
        assertEquals(View.VISIBLE, mouse.getVisibility());
        assertEquals(View.GONE, screen.input.keyMouseJoyPadView.getVisibility());
        tap(mouse, 10, 10);
        // The tap arrives as 100 then 101, both with all-zero fields, so the touch point itself is
        // not sent.
        assertTrue(screen.gateway.awaitInput("100 0 0 0 0", 3000));
        assertTrue(screen.gateway.awaitInput("101 0 0 0 0", 3000));
    }

    @Test
    public void planKeyOfTheStartLayoutPressesAndReleases() throws Exception {
        // The cloud-PC screen applies the user's layout (key-mouse by default) as it starts.
        screen.plans("cloud_pc", "[{id:'u1',type:1,name:'mine',selected:true,mapping:{keys:[{type:0,name:'J',x:0.8,y:0.8}]}}]")
                .start("cloud_pc", false);
        VirtualKeyMouseJoyPadView pad = screen.input.keyMouseJoyPadView;
        // Plan keys appear only after the plans load, so the view is awaited before the tap.
        await(() -> child(pad, KeyEditableView.class, "J") != null);
        tap((View) child(pad, KeyEditableView.class, "J"), 5, 5);
        // The key's name J goes out in a 104 command on press and a 105 on release.
        assertTrue(screen.gateway.awaitInput("104 J 0", 3000));
        assertTrue(screen.gateway.awaitInput("105 J 0", 3000));
    }

    @Test
    public void comboKeysAreNumberedAndFreedNumbersReused() throws Exception {
        screen.start("cloud_pc", false);
        VirtualKeyMouseJoyPadView pad = screen.input.keyMouseJoyPadView;
        // Display names are this prefix plus a number; reading the prefix from the allocator keeps
        // the test free of its value.
        String prefix = pad.keyNameAllocator.prefix;
        KeyMappingItem first = combo(), second = combo();
        pad.addKeyItem(first);
        pad.addKeyItem(second);
        // Numbers start at 1 and follow the order of adding.
        assertEquals(prefix + "1", first.display);
        assertEquals(prefix + "2", second.display);
        // Removing the first combo's view frees number 1.
        pad.removeKeyItem(find(pad, first));
        KeyMappingItem third = combo();
        pad.addKeyItem(third);
        // The freed 1 is handed out again instead of 3.
        assertEquals(prefix + "1", third.display);
    }

    /**
     * Matches by identity of the key item, since combo items carry no name to search by.
     */
    static View find(ViewGroup pad, KeyMappingItem item) {
        for (int i = 0; i < pad.getChildCount(); i++) {
            View v = pad.getChildAt(i);
            if (v instanceof KeyEditableView && ((KeyEditableView) v).get() == item) {
                return v;
            }
        }
        return null;
    }

    static KeyMappingItem combo() {
        KeyMappingItem item = new KeyMappingItem();
        // Items of type 15 are the ones this test expects the allocator to number.
        item.type = 15;
        item.x = 0.5f;
        item.y = 0.5f;
        return item;
    }

    @Test
    public void joypadLayoutShowsThePlanPadAndItsDpadPresses() throws Exception {
        // The joypad entries of a plan without a selected flag still feed the joy-pad layout.
        screen.plans("cloud_pc", "[{id:'u1',type:1,name:'mine',mapping:{keys:[],joypads:[{type:12,name:'dpad',x:0.2,y:0.6}]}}]")
                .start("cloud_pc", false).layout(InputView.KeyBoardType.JOY_PAD, InputView.MouseType.NONE, false);
        await(() -> child(screen.input.joyPadView, DirectionPadView.class, null) != null);
        DirectionPadView dpad = child(screen.input.joyPadView, DirectionPadView.class, null);
        assertEquals(View.VISIBLE, screen.input.joyPadView.getVisibility());
        assertEquals(View.GONE, screen.input.keyMouseJoyPadView.getVisibility());
        // Idling lets the pad lay out, so getWidth and getHeight are non-zero for the tap.
        ShadowLooper.idleMainLooper();
        // A press on the pad's right edge is the right direction (button 15).
        tap(dpad, dpad.getWidth() - 1, dpad.getHeight() / 2f);
        // One pixel inside the right edge at half height: press 112 and release 114, both naming
        // button 15.
        assertTrue(screen.gateway.awaitInput("112 0 0 15", 3000));
        assertTrue(screen.gateway.awaitInput("114 0 0 15", 3000));
    }

    @Test
    public void onlyGamepadGamesKeepToThePad() throws Exception {
        // Straight to the screen's InputView: a screen another test left open would answer a config on the bus.
        screen.start("cloud_pc", true).input.on(new InputView.KeyBoardConfig(InputView.KeyBoardType.KEY_MOUSE, InputView.MouseType.TOUCH_MOUSE));
        // The true flag on start keeps the pad layout up although a key-mouse config was asked
        // for.
        assertEquals(View.VISIBLE, screen.input.joyPadView.getVisibility());
        // No key-mouse view is built at all for such a game.
        assertNull(screen.input.keyMouseJoyPadView);
        // The pad's free area is no mouse, and there is no soft keyboard.
        assertEquals(InputView.MouseType.NONE, screen.input.joyPadView.keyBoardState.mouseType);
        // Asking for the simple keyboard leaves the pad in front and the keyboard hidden.
        screen.input.on(new InputView.KeyBoardConfig(InputView.KeyBoardType.SIMPLE_KEYBOARD, InputView.MouseType.NONE));
        assertEquals(View.GONE, screen.input.simpleKeyBoardView.getVisibility());
        assertEquals(View.VISIBLE, screen.input.joyPadView.getVisibility());
    }

    /**
     * The plan's game draws its own cursor, and a 4:3 video sits in the middle of the 1280x720 screen: 960x720 from
     * x 160. The key-mouse layout loads the plans first; the only-mouse layout then reads them again. Its mouse view.
     */
    private View absoluteMouseOverLetterboxedVideo() throws Exception {
        // local_mouse true in the plan's settings is what turns on LayoutUtils.absMode, checked
        // below.
        screen.plans("g-phone", "[{id:'d1',type:0,name:'默认',mapping:{keys:[],joypads:[],settings:{local_mouse:true}}}]")
                .start("g-phone", false);
        ((GameHost) screen.activity).getGameView().setVideoSize("4:3");
        screen.layout(InputView.KeyBoardType.KEY_MOUSE, InputView.MouseType.TOUCH_MOUSE, false);
        // Waiting for allMappings keeps the only-mouse layout from reading the plans before they
        // have loaded.
        await(() -> screen.session.getKeyMappingController().getMappingRepo().allMappings != null);
        screen.layout(InputView.KeyBoardType.ONLY_MOUSE, InputView.MouseType.TOUCH_MOUSE, false);
        // absMode is a static field on LayoutUtils, shared by every screen in the run.
        assertTrue(LayoutUtils.absMode);
        return screen.input.onlyMouseView.getMouseView();
    }

    @Test
    public void touchOnALetterboxedVideoGoesToScaledRemotePoints() throws Exception {
        // The plan's game draws its own cursor: touches place it at the touched point.
        View mouse = absoluteMouseOverLetterboxedVideo();
        // 400,180 lies 240 px into the 960-wide video and 180 px into its 720 height, a quarter
        // each way: 0.25 × 65536 = 16384.
        tap(mouse, 400, 180);
        // Right of the video, at the bottom: the far corner.
        tap(mouse, 1200, 720);
        // 1200 is past the video's right edge at 1120 and 720 is the bottom, so both coordinates
        // clamp to 65535.
        assertTrue(screen.gateway.awaitInput("102 1 65535 65535", 3000));
        // Each tap first places the cursor with 102 1 x y, then presses and releases with zero
        // fields.
        assertEquals(java.util.Arrays.asList("102 1 16384 16384", "100 0 0 0 0", "101 0 0 0 0",
                "102 1 65535 65535", "100 0 0 0 0", "101 0 0 0 0"), screen.gateway.inputs);
    }

    @Test
    public void horizontalDragMovesTheAbsoluteCursor() throws Exception {
        // A drag along one row still moves the cursor to the new point.
        View mouse = absoluteMouseOverLetterboxedVideo();
        long now = SystemClock.uptimeMillis();
        // The start point is a quarter across and down, 16384 and 16384 as in the tap test.
        mouse.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 180, 0));
        // Only x changes: 640 is 480 px into the video, half of 960, so 32768; y stays 16384 and
        // the move is still sent.
        mouse.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 640, 180, 0));
        mouse.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 640, 180, 0));
        assertTrue(screen.gateway.awaitInput("101 0 0 0 0", 3000));
        // One place, one press, one move, one release: the move does not trigger a second press.
        assertEquals(java.util.Arrays.asList("102 1 16384 16384", "100 0 0 0 0", "102 1 32768 16384", "101 0 0 0 0"),
                screen.gateway.inputs);
    }

    @Test
    public void cloudPhoneTapsReachThePhoneAtTheirPositions() throws Exception {
        // Cloud-phone taps are sent in screen pixels, not scaled into the 0 to 65535 range used
        // for the PC's absolute mouse.
        screen.start("g-phone", false);
        await(() -> screen.input.keyMouseJoyPadView != null && screen.input.keyMouseJoyPadView.keyBoardState != null);
        // Through the window: the input layer over the video takes them.
        for (float[] at : new float[][]{{300, 200}, {600, 100}}) {
            long now = SystemClock.uptimeMillis();
            // Dispatching through the activity exercises the window's own routing to the input
            // layer.
            screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
            screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, at[0], at[1], 0));
        }
        assertTrue(screen.gateway.awaitInput("3 600 100 0", 3000));
        // Each tap is a 1 on down and a 3 on up at its own pixel position, in tap order.
        assertEquals(java.util.Arrays.asList("1 300 200 0", "3 300 200 0", "1 600 100 0", "3 600 100 0"), screen.gateway.inputs);
    }

    @Test
    public void simpleKeyboardLayoutTypesOnTheCloudPhone() throws Exception {
        // The cloud phone asks for the keyboard when one of its text fields takes focus.
        screen.start("g-phone", false).gateway.sendInput("keyboard");
        // Runs the main-looper work triggered by the keyboard request so the simple keyboard view
        // exists.
        ShadowLooper.idleMainLooper();
        await(() -> screen.input.simpleKeyBoardView != null && screen.input.simpleKeyBoardView.localKeyboardView != null);
        MobileLocalSoftKeyboardView keyboard = screen.input.simpleKeyBoardView.localKeyboardView;
        assertEquals(View.VISIBLE, screen.input.simpleKeyBoardView.getVisibility());
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // The edit field must hold focus for the typing below to reach it.
        assertTrue(keyboard.input.hasFocus());
        // A layout pass before the IME comes up leaves the keyboard view open.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // The appended a is sent as 5 a.
        keyboard.input.getText().append("a");
        // The IME's delete key reaches the edit field through the game screen.
        screen.input.dispatchKeyEvent(PhysicalInputTest.from(-1,
                new KeyEvent(100, 200, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD)));
        // The delete above was sent as 6 1; the done action now sends 9.
        keyboard.input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A 1000-high layout is the base for the height change: the 400-high keyboard yields the
        // expected 11 0.600.
        keyboard.layout(0, 0, 1280, 1000);
        keyboard.onKeyboardHeightChanged(true, 400);
        // Closing the keyboard sends 12 and hides the view.
        keyboard.onKeyboardHeightChanged(false, 0);
        assertTrue(screen.gateway.awaitInput("12", 3000));
        // Order matters: text, delete, done, height, close.
        assertEquals(java.util.Arrays.asList("5 a", "6 1", "9", "11 0.600", "12"), screen.gateway.inputs);
        assertEquals(View.GONE, keyboard.getVisibility());
    }
}
