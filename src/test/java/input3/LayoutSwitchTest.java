package input3;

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

import com.google.gson.JsonParser;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.Input.MobileLocalSoftKeyboardView;
import com.netease.android.cloudgame.stub.ApiServer;

import app.gaming.keyview.DirectionPadView;
import gaming.touch.LayoutUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The game screen's layouts as the menu switches them (InputView.on): joypad, only-mouse on a letterboxed video, simple keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LayoutSwitchTest {
    private ApiServer api;
    private GameScreen screen;

    @Before
    public void setUp() {
        api = ApiServer.start();
    }

    @After
    public void tearDown() throws Exception {
        screen.close();
        api.stop();
    }

    static void tap(View v, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    static DirectionPadView dpad(ViewGroup pad) {
        for (int i = 0; i < pad.getChildCount(); i++) {
            if (pad.getChildAt(i) instanceof DirectionPadView) {
                return (DirectionPadView) pad.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void joypadLayoutShowsThePlanPadAndItsDpadPresses() throws Exception {
        api.keyMaps.plans("g-phone").add(JsonParser.parseString(
                "{id:'u1',type:1,name:'mine',mapping:{keys:[],joypads:[{type:12,name:'dpad',x:0.2,y:0.6}]}}").getAsJsonObject());
        screen = new GameScreen("g-phone", false);
        screen.input.on(new InputView.KeyBoardConfig(InputView.KeyBoardType.JOY_PAD, InputView.MouseType.NONE));
        assertTrue(GameScreen.await(() -> dpad(screen.input.joyPadView) != null));
        DirectionPadView dpad = dpad(screen.input.joyPadView);
        assertEquals(View.VISIBLE, screen.input.joyPadView.getVisibility());
        assertEquals(View.GONE, screen.input.keyMouseJoyPadView.getVisibility());
        ShadowLooper.idleMainLooper();
        // A press on the pad's right edge is the right direction (button 15).
        tap(dpad, dpad.getWidth() - 1, dpad.getHeight() / 2f);
        assertTrue(screen.gateway.awaitInput("112 0 0 15", 3000));
        assertTrue(screen.gateway.awaitInput("114 0 0 15", 3000));
    }

    @Test
    public void onlyGamepadGamesKeepToThePad() throws Exception {
        screen = new GameScreen("g-phone", true);
        screen.input.on(new InputView.KeyBoardConfig(InputView.KeyBoardType.KEY_MOUSE, InputView.MouseType.TOUCH_MOUSE));
        assertEquals(View.VISIBLE, screen.input.joyPadView.getVisibility());
        assertNull(screen.input.keyMouseJoyPadView);
        // The pad's free area is no mouse, and there is no soft keyboard.
        assertEquals(InputView.MouseType.NONE, screen.input.joyPadView.keyBoardState.mouseType);
        screen.input.on(new InputView.KeyBoardConfig(InputView.KeyBoardType.SIMPLE_KEYBOARD, InputView.MouseType.NONE));
        assertEquals(View.GONE, screen.input.simpleKeyBoardView.getVisibility());
        assertEquals(View.VISIBLE, screen.input.joyPadView.getVisibility());
    }

    @Test
    public void touchOnALetterboxedVideoGoesToScaledRemotePoints() throws Exception {
        // The plan's game draws its own cursor: touches place it at the touched point.
        api.keyMaps.plans("g-phone").add(JsonParser.parseString(
                "{id:'d1',type:0,name:'默认',mapping:{keys:[],joypads:[],settings:{local_mouse:true}}}").getAsJsonObject());
        screen = new GameScreen("g-phone", false);
        // A 960x540 video in the middle of the 1280x720 screen.
        screen.video(160, 90, 960, 540);
        // The key-mouse layout loads the plans first; the only-mouse layout then reads them again.
        screen.input.on(new InputView.KeyBoardConfig(InputView.KeyBoardType.KEY_MOUSE, InputView.MouseType.TOUCH_MOUSE));
        assertTrue(GameScreen.await(() -> screen.keys.getMappingRepo().allMappings != null));
        screen.input.on(new InputView.KeyBoardConfig(InputView.KeyBoardType.ONLY_MOUSE, InputView.MouseType.TOUCH_MOUSE));
        assertTrue(LayoutUtils.absMode);
        View mouse = screen.input.onlyMouseView.getMouseView();
        tap(mouse, 400, 225);
        // Below right of the video: the far corner.
        tap(mouse, 1200, 700);
        assertTrue(screen.gateway.awaitInput("101 0 0 0 0", 3000));
        assertTrue(screen.gateway.awaitInput("102 1 65535 65535", 3000));
        assertEquals(java.util.Arrays.asList("102 1 16384 16384", "100 0 0 0 0", "101 0 0 0 0",
                "102 1 65535 65535", "100 0 0 0 0", "101 0 0 0 0"), screen.gateway.inputs);
    }

    @Test
    public void simpleKeyboardLayoutTypesOnTheCloudPhone() throws Exception {
        screen = new GameScreen("g-phone", false);
        screen.input.on(new InputView.KeyBoardConfig(InputView.KeyBoardType.SIMPLE_KEYBOARD, InputView.MouseType.NONE));
        MobileLocalSoftKeyboardView keyboard = screen.input.simpleKeyBoardView.localKeyboardView;
        assertEquals(View.VISIBLE, screen.input.simpleKeyBoardView.getVisibility());
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals(View.GONE, screen.input.keyMouseJoyPadView.getVisibility());
        assertTrue(keyboard.input.hasFocus());
        // A layout pass before the IME comes up leaves the keyboard view open.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        keyboard.input.getText().append("a");
        // The IME's delete key reaches the edit field through the game screen.
        screen.input.dispatchKeyEvent(PhysicalInputTest.from(-1,
                new KeyEvent(100, 200, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD)));
        keyboard.input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        keyboard.layout(0, 0, 1280, 1000);
        keyboard.onKeyboardHeightChanged(true, 400);
        keyboard.onKeyboardHeightChanged(false, 0);
        assertTrue(screen.gateway.awaitInput("12", 3000));
        assertEquals(java.util.Arrays.asList("5 a", "6 1", "9", "11 0.600", "12"), screen.gateway.inputs);
        assertEquals(View.GONE, keyboard.getVisibility());
    }
}
