/*
 * Opens RuntimeActivity with a GameTicket intent against the GameServers rule's gateway and API
 * server, then drives its menu, key editor, sliders, halt notice and quit dialog by finger,
 * checking what reaches the servers. start() begins every test: it sets
 * LayoutUtils.mouseSensitivity to -1, builds the activity, and waits for one more gateway answer
 * and for the sensitivity to be set again, which marks the user's settings as applied. The helpers
 * find shown views by text or id and wait until they appear, because the UI changes only after
 * server replies. The controller is kept in screen so tearDown can destroy the activity that is
 * open.
 */
package pcscreen;

import static com.netease.android.cloudgame.GameTicket.await;
import static com.netease.android.cloudgame.GameTicket.finger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.netease.android.cloudgame.GameServers;
import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.RuntimeActivity;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;

import app.gaming.keyview.KeyEditableView;
import gaming.touch.LayoutUtils;
import gaming.ui.SettingLoader;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The cloud-PC screen as the launcher opens it, on the stand-in gateway and API server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RuntimeScreenTest {
    @Rule
    public final GameServers servers = new GameServers();
    private ActivityController<RuntimeActivity> screen;

    private RuntimeActivity start(String gameCode) throws Exception {
        // The answer count is taken before the build, so the wait counts only this start's answer
        // and a second start in the same test also works.
        int answered = servers.gateway.answers.size();
        // -1 marks the setting as not yet applied; any value of 0 or more means the settings have
        // arrived.
        LayoutUtils.mouseSensitivity = -1f;
        screen = Robolectric.buildActivity(RuntimeActivity.class, GameTicket.intent(RuntimeActivity.class, servers.gateway, gameCode, true)).setup();
        // The offer answered, and the user's settings (with them the mouse and the key-mouse layout) applied.
        await(() -> servers.gateway.answers.size() == answered + 1 && LayoutUtils.mouseSensitivity >= 0);
        return screen.get();
    }

    /** The shown view (under root) whose text is this, or null. */
    static View shownText(View root, String text) {
        // Depth-first in child order: hidden views never match, and the first shown match wins.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown view with this text by finger, once it is there. */
    static void tap(RuntimeActivity activity, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        // After the wait the view is looked up again, and the finger goes to that result.
        await(() -> shownText(root, text) != null);
        finger(shownText(root, text));
    }

    /** Taps the view with this id by finger, once it is shown. */
    static void tap(RuntimeActivity activity, int id) throws Exception {
        // Both conditions are needed, because a view can be in the hierarchy while still hidden.
        await(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        finger(activity.findViewById(id));
    }

    static View keyView(VirtualKeyMouseJoyPadView pad, String name) {
        for (int i = 0; i < pad.getChildCount(); i++) {
            View child = pad.getChildAt(i);
            // Only direct children of the pad are searched, matched on the name in each
            // KeyEditableView's get() value.
            if (child instanceof KeyEditableView && name.equals(((KeyEditableView) child).get().name)) return child;
        }
        return null;
    }

    /** Opens the menu with the ball and the key editor with the key-mouse row's edit control; the plan list shows. */
    private VirtualKeyMouseJoyPadView openKeyEditor(RuntimeActivity activity) throws Exception {
        openMenu(activity);
        View row = activity.gamingMenu.menuView.findViewById(R.id.gaming_view_menu_keyboard_mouse_mode);
        // The edit control is found by its EDIT tag inside the key-mouse row, and opening the
        // editor hides the menu.
        finger(row.findViewWithTag("EDIT"));
        assertEquals(View.GONE, activity.gamingMenu.menuView.getVisibility());
        return ((InputView) activity.findViewById(R.id.gaming_input_view)).keyMouseJoyPadView;
    }

    /** The cloud PC's plan "mine", holding these keys. */
    private void addPlan(String keys) {
        // Gson's lenient parser accepts the unquoted names and single quotes; keys is spliced in
        // as the mapping's key array.
        servers.api.keyMaps.plans("cloud_pc").add(JsonParser.parseString(
                "{id:'u1',type:1,name:'mine',config:'keyboard',mapping:{keys:" + keys + ",joypads:[]}}").getAsJsonObject());
    }

    /** Opens the key editor and, in its plan list, picks "mine" and uses it; the edit bar comes up with its keys, this one among them. */
    private VirtualKeyMouseJoyPadView editMine(RuntimeActivity activity, String key) throws Exception {
        VirtualKeyMouseJoyPadView pad = openKeyEditor(activity);
        // Picks the plan by its shown name, then taps the list's button with the given label.
        tap(activity, "mine");
        tap(activity, "使用");
        // The pad fills after the plan is applied, so the test waits for the given key.
        await(() -> keyView(pad, key) != null);
        return pad;
    }

    private JsonArray storedKeys(String name) {
        for (JsonObject p : servers.api.keyMaps.plans("cloud_pc")) {
            // Plans with no name are skipped; null comes back when none matches, so callers check
            // for null before size.
            if (p.has("name") && name.equals(p.get("name").getAsString())) return p.getAsJsonObject("mapping").getAsJsonArray("keys");
        }
        return null;
    }

    @Test
    public void keyEditorOpensFromTheMenuAddsAPickedKeyAndSavesThePlan() throws Exception {
        addPlan("[{type:0,name:'J',x:0.8,y:0.8}]");
        RuntimeActivity activity = start("cloud_pc");
        VirtualKeyMouseJoyPadView pad = editMine(activity, "J");
        tap(activity, R.id.gaming_view_keyboard_edit_add);
        // The picker shows its keyboard pages; its second tab turns to the digits and F keys, and F5 is picked.
        String digits = activity.getString(R.string.gaming_key_selector_digits);
        tap(activity, digits);
        // The tab that was tapped becomes the selected one.
        assertTrue(shownText(activity.gamingMenu.keySelectorView, digits).isSelected());
        // The page turns as the screen is drawn.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1280, 720, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        tap(activity, "F5");
        // Picking F5 adds it to the pad and closes the picker.
        assertTrue(keyView(pad, "F5") != null);
        assertEquals(View.GONE, activity.gamingMenu.keySelectorView.getVisibility());
        // Fold scrolls the bar up to its fold mark, below its controls; a second tap brings them back.
        View fold = activity.findViewById(R.id.gaming_view_keyboard_edit_fold);
        // The bar that scrolls is the fold control's grandparent.
        View bar = (View) fold.getParent().getParent();
        tap(activity, R.id.gaming_view_keyboard_edit_fold);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Once the 300 ms animation ends, the bar's scroll equals the fold mark's top.
        assertTrue(fold.getTop() > 0 && bar.getScrollY() == fold.getTop());
        finger(fold);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, bar.getScrollY());

        // Saving and then confirming in the plan dialog stores two keys: J, and F5 added at index
        // 1.
        tap(activity, R.id.gaming_view_keyboard_edit_save);
        tap(activity, R.id.gaming_view_plan_selector_dialog_sure);
        await(() -> storedKeys("mine") != null && storedKeys("mine").size() == 2);
        assertEquals("F5", storedKeys("mine").get(1).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void resetAndDeleteAskFirst() throws Exception {
        addPlan("[{type:0,name:'J',x:0.8,y:0.8}]");
        RuntimeActivity activity = start("cloud_pc");
        VirtualKeyMouseJoyPadView pad = editMine(activity, "J");
        // The ball is off the edit bar while editing.
        assertFalse(activity.gamingMenu.ballHandler.ball.isShown());
        // An unsaved deletion, then reset: it asks, and the plan's stored keys come back.
        finger(keyView(pad, "J"));
        // J was selected by the finger above, so delete removes it from the pad before any save.
        tap(activity, R.id.gaming_view_keyboard_edit_delete);
        assertEquals(null, keyView(pad, "J"));
        // Confirming the reset prompt brings back the stored J.
        tap(activity, R.id.gaming_view_keyboard_edit_reset);
        finger(quitButton(activity, R.id.gaming_view_quit_sure));
        await(() -> keyView(pad, "J") != null);

        // Leaving without saving asks too; then the plan list deletes "mine" once confirmed.
        tap(activity, R.id.gaming_view_keyboard_edit_exit);
        // Cancel on the exit prompt still leaves the editor, since the ball shows again
        // afterwards.
        finger(quitButton(activity, R.id.gaming_view_quit_cancel));
        assertTrue(activity.gamingMenu.ballHandler.ball.isShown());
        tap(activity, "mine");
        tap(activity, R.id.gaming_view_plan_selector_delete);
        finger(quitButton(activity, R.id.gaming_view_quit_sure));
        // The deletion reaches the server's plan list for cloud_pc, which ends up empty.
        await(() -> servers.api.keyMaps.plans("cloud_pc").isEmpty());
    }

    @Test
    public void aCombineKeyInTheEditorShowsItsSendOptions() throws Exception {
        // A type 15 key that holds two sub-keys, A and B.
        addPlan("[{type:15,name:'C1',display:'C1',x:0.5,y:0.5,keys:[{type:0,name:'A'},{type:0,name:'B'}]}]");
        RuntimeActivity activity = start("cloud_pc");
        VirtualKeyMouseJoyPadView pad = editMine(activity, "C1");
        finger(keyView(pad, "C1"));
        // The send-type spinner shows with its two options, the current one in the bar.
        Spinner spinner = activity.findViewById(R.id.gaming_view_keyboard_edit_spinner);
        assertTrue(spinner.isShown());
        assertEquals(2, spinner.getAdapter().getCount());
        // The spinner's second item must be the expected label, and the bar shows the default
        // option's text.
        assertEquals("依次发送", spinner.getAdapter().getItem(1));
        assertTrue(shownText(spinner, "默认") != null);
    }

    /** Opens the menu with the ball; it applies the user's settings once more. */
    private static void openMenu(RuntimeActivity activity) throws Exception {
        // Reset first, so the wait below sees the settings applied again after the ball is tapped.
        LayoutUtils.mouseSensitivity = -1f;
        finger(activity.gamingMenu.ballHandler.ball);
        await(() -> LayoutUtils.mouseSensitivity >= 0);
        assertEquals(View.VISIBLE, activity.gamingMenu.menuView.getVisibility());
    }

    /** A drag on a seek bar, released at this fraction of its width. */
    private static void slide(SeekBar bar, float fraction) {
        // x = left padding + track width × fraction; for example a width of 200 with 10 of padding
        // on each side and 0.8 gives 10 + 180 × 0.8 = 154. Down, move and up land at one point, 50
        // ms apart.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mouseSensitivityAndKeyTransparencyComeBackAfterANewStart() throws Exception {
        RuntimeActivity activity = start("g-pc");
        openMenu(activity);
        SeekBar opacity = activity.gamingMenu.menuView.findViewById(R.id.gaming_view_menu_opacity);
        SeekBar sensitivity = activity.gamingMenu.menuView.findViewById(R.id.gaming_view_menu_sensitivity);
        // Key transparency starts at 50.
        assertEquals(50, opacity.getProgress());
        slide(opacity, 0.8f);
        slide(sensitivity, 0.7f);
        int keyAlpha = opacity.getProgress();
        int mouse = sensitivity.getProgress();
        // Fractions of 0.8 and 0.7 must give progress above 70 and above 60, which leaves room for
        // padding and rounding.
        assertTrue(keyAlpha > 70 && mouse > 60);
        // Two POSTs, one for each slider, must reach the server before the screen is destroyed, so
        // the values are stored.
        await(() -> servers.api.callsTo("/api/v2/common_settings").stream().filter(c -> "POST".equals(c.method)).count() == 2);
        screen.pause().stop().destroy();

        // A new start: the menu's bars and the mouse take the saved values.
        RuntimeActivity again = start("g-pc");
        openMenu(again);
        SeekBar opacity2 = again.gamingMenu.menuView.findViewById(R.id.gaming_view_menu_opacity);
        SeekBar sensitivity2 = again.gamingMenu.menuView.findViewById(R.id.gaming_view_menu_sensitivity);
        assertEquals(keyAlpha, opacity2.getProgress());
        assertEquals(mouse, sensitivity2.getProgress());
        // Sensitivity is progress / 50; a progress of 70, for example, gives 1.4.
        assertEquals(mouse / 50f, LayoutUtils.mouseSensitivity, 0.001f);
    }

    @Test
    public void closedHaltShowsItsSummaryAndFinishes() throws Exception {
        JsonObject settings = new JsonObject();
        settings.addProperty("allow_halt_backend", true);
        // Allowing the backend halt for this game and serving a closed halt record make the return
        // from the background show the closed summary.
        servers.api.settings.put("common_settings/g-pc", settings);
        JsonObject halt = new JsonObject();
        halt.addProperty("begin", 100);
        halt.addProperty("end", 3700);
        halt.addProperty("status", "closed");
        halt.addProperty("close_code", 3);
        servers.api.settings.put("pc-halt-info", halt);
        RuntimeActivity activity = start("g-pc");
        // The last settings the loader read carry the flag.
        assertTrue(SettingLoader.instance.last.allowHaltBackend);

        // In the background (hang-up) for 20 s, then back: the server closed the game meanwhile. The screen
        // measures the time away by the wall clock, which the looper's clock does not move: its pause is set back.
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Moves the pause start 20000 ms back, to match the 20 seconds idled on the looper.
        activity.hangUpTracker.startTime -= 20000;
        screen.resume();
        View sure = quitButton(activity, R.id.gaming_view_quit_sure);
        assertTrue(((TextView) activity.findViewById(R.id.gaming_view_quit_message)).getText().toString().contains("自动关闭"));
        sure.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuPutsTheGameInPictureInPicture() throws Exception {
        // The picture-in-picture feature is turned on before start, then the activity's info is
        // checked for support.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        RuntimeActivity activity = start("g-pc");
        assertTrue(activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).supportsPictureInPicture());
        openMenu(activity);
        activity.gamingMenu.menuView.findViewById(R.id.gaming_view_menu_pip).performClick();
        assertTrue(activity.isInPictureInPictureMode());
    }

    @Test
    public void menuKeyboardShowsTheVirtualKeyPadWhoseKeysGoToThePc() throws Exception {
        RuntimeActivity activity = start("g-pc");
        openMenu(activity);
        activity.gamingMenu.menuView.findViewById(R.id.gaming_view_menu_virtual_key).performClick();
        // Idling lays out the virtual key pad before the A key is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View a = shownText(activity.getWindow().getDecorView(), "A");
        long t = SystemClock.uptimeMillis();
        // Down and up at (5, 5), inside the A key, 50 ms apart.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The gateway must receive one input line for the press and one for the release, each
        // waited for up to 3000 ms.
        assertTrue(servers.gateway.awaitInput("104 29 A 0", 3000));
        assertTrue(servers.gateway.awaitInput("105 29 A 0", 3000));

        // Its hide key brings the key-mouse layout back.
        tap(activity, R.id.gaming_view_virtual_keyboard_hide);
        assertFalse(a.isShown());
        // Hiding the pad shows the key-mouse layout again.
        assertTrue(((InputView) activity.findViewById(R.id.gaming_input_view)).keyMouseJoyPadView.isShown());
    }

    @Test
    public void liveButtonGetsTheGamesBeingPlayed() throws Exception {
        RuntimeActivity activity = start("g-pc");
        // Waits for the start's own call for this game before the menu opens.
        await(() -> !servers.api.callsTo("/api/v2/users/@me/games-playing/g-pc").isEmpty());
        finger(activity.gamingMenu.ballHandler.ball);
        View live = activity.findViewById(R.id.gaming_view_menu_live_container);
        await(live::isShown); // the user's info allows live
        View hint = activity.findViewById(R.id.gaming_view_menu_live_hint);
        // The live button's hint shows before the first tap.
        assertEquals(View.VISIBLE, hint.getVisibility());
        finger(live);
        // The playing games come back: the menu closes and the live button's NEW hint goes.
        await(() -> !activity.gamingMenu.menuView.isShown());
        // The first call to the playing-games list is a GET.
        assertEquals("GET", servers.api.callsTo("/api/v2/users/@me/games-playing").get(0).method);
        assertEquals(View.GONE, hint.getVisibility());
    }

    @After
    public void tearDown() {
        // screen stays null if start failed before building the activity.
        if (screen != null) screen.pause().stop().destroy();
    }

    /** The quit dialog's shown button with this id (sure or cancel), once the dialog is up. */
    private View quitButton(RuntimeActivity activity, int id) throws Exception {
        // Waits until the quit layout is visible, then asserts that the requested button is shown.
        await(() -> activity.findViewById(R.id.gaming_view_quit_layout) != null
                && activity.findViewById(R.id.gaming_view_quit_layout).getVisibility() == View.VISIBLE);
        View button = activity.findViewById(id);
        assertTrue(button.isShown());
        return button;
    }

    @Test
    public void backAsksAndQuitReleasesTheGame() throws Exception {
        RuntimeActivity activity = start("g-pc");
        // The first back press is cancelled and keeps the game; the second is confirmed, which
        // finishes the activity and sends a DELETE for this game.
        activity.onBackPressed();
        quitButton(activity, R.id.gaming_view_quit_cancel).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        quitButton(activity, R.id.gaming_view_quit_sure).performClick();
        await(activity::isFinishing);
        assertTrue(servers.api.callsTo("/api/v2/users/@me/games-playing/g-pc").stream().anyMatch(c -> "DELETE".equals(c.method)));
    }

    @Test
    public void closeCodeShowsItsNoticeAndFinishes() throws Exception {
        RuntimeActivity activity = start("g-pc");
        // The gateway closes with 2001, and the dialog's message must equal the switch reason
        // exactly.
        servers.gateway.sendClose(2001);
        View sure = quitButton(activity, R.id.gaming_view_quit_sure);
        assertEquals(activity.getString(R.string.gaming_quit_reason_switch),
                ((TextView) activity.findViewById(R.id.gaming_view_quit_message)).getText().toString());
        sure.performClick();
        // Idling lets the posted finish run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
