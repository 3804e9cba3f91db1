/*
 * Acts as a JUnit rule extending GameServers that launches a real game activity for a test and
 * tears it down afterwards. before() resets the static state in SettingLoader and LayoutUtils, so
 * one test's layout settings do not leak into the next. Callers add plans before start(), since
 * start() launches the screen that loads them. start() builds RuntimeActivity or MobileActivity
 * from a RuntimeRequest, keeps the activity, session and input views in fields, and waits for the
 * gateway's auth. layout() is then used to switch the virtual layout, and after() destroys the
 * activity before the servers stop.
 */
package input3;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.netease.android.cloudgame.GameServers;
import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.RuntimeActivity;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;

import app.event.EventBusHolder;
import app.gaming.GameSession;
import gaming.touch.LayoutUtils;
import gaming.ui.SettingLoader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A real game screen on the stand-in gateway and API server: RuntimeActivity for the cloud PC ("cloud_pc"),
 * MobileActivity for any other (cloud-phone) game code.
 */
final class GameScreen extends GameServers {
    ActivityController<? extends Activity> controller;
    Activity activity;
    GameSession session;
    ViewGroup root;
    InputView input;

    @Override
    protected void before() throws Exception {
        super.before();
        // These are static singletons shared by every test, so the last setting and the keyboard
        // and mouse types start from key-mouse with touch mouse each time.
        SettingLoader.instance.last = null;
        SettingLoader.instance.keyBoardType = InputView.KeyBoardType.KEY_MOUSE;
        SettingLoader.instance.mouseType = InputView.MouseType.TOUCH_MOUSE;
        // Layout bounds and screen size go back to zero, with absolute mode off and mouse
        // sensitivity at 1.
        LayoutUtils.left = LayoutUtils.top = LayoutUtils.width = LayoutUtils.height = 0;
        LayoutUtils.screenWidth = LayoutUtils.screenHeight = 0;
        LayoutUtils.absMode = false;
        LayoutUtils.mouseSensitivity = 1f;
    }

    /** Holds these plans (a JSON array) of the game on the stand-in server. */
    GameScreen plans(String gameCode, String plans) {
        // Each element of the array is appended to the server's plan list for that game code, so
        // this must run before start().
        JsonParser.parseString(plans).getAsJsonArray().forEach(p -> api.keyMaps.plans(gameCode).add(p.getAsJsonObject()));
        return this;
    }

    /** Starts the game's screen as the launcher does; waits for the gateway's auth (and the cloud PC's first layout). */
    GameScreen start(String gameCode, boolean onlyGamePad) throws Exception {
        // Only the exact code "cloud_pc" selects the PC path. Any other code, such as "g-phone",
        // starts MobileActivity.
        boolean pc = "cloud_pc".equals(gameCode);
        RuntimeRequest request = GameTicket.request(gateway, gameCode, pc);
        request.onlyGamePad = onlyGamePad;
        Class<? extends Activity> type = pc ? RuntimeActivity.class : MobileActivity.class;
        // The request goes in the "request" extra of an intent aimed at the chosen activity class.
        controller = Robolectric.buildActivity(type, new Intent(CGApp.getContext(), type).putExtra("request", request)).setup();
        activity = controller.get();
        session = ((GameSession.SessionProvider) activity).get();
        root = activity.findViewById(R.id.root_view);
        input = activity.findViewById(R.id.gaming_input_view);
        // Every screen waits for one auth. The PC screen also waits until either of its pads has a
        // keyBoardState, its first layout.
        GameTicket.await(() -> gateway.auths.size() == 1 && (!pc || laidOut(input.keyMouseJoyPadView) || laidOut(input.joyPadView)));
        return this;
    }

    static boolean laidOut(com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView pad) {
        // A non-null keyBoardState is the sign that the pad has been laid out; a null pad counts
        // as not laid out.
        return pad != null && pad.keyBoardState != null;
    }

    /** Switches the virtual layout as the menus do: the config posted on the bus. */
    void layout(InputView.KeyBoardType type, InputView.MouseType mouse, boolean edit) {
        EventBusHolder.bus.post(new InputView.KeyBoardConfig(type, mouse, edit));
        // Idling the main looper lets the subscribers handle the config before this method
        // returns.
        ShadowLooper.idleMainLooper();
    }

    /** Closes the screen (its views leave the shared bus), the gateway and the API server. */
    @Override
    protected void after() {
        // The controller stays null if start() never ran, and then only the servers are closed.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        super.after();
    }
}
