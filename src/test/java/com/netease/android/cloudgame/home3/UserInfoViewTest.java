/*
 * Robolectric tests of HomeActivity's mini panel against a local ApiServer, logged in through the
 * HomeLogin helper. They cover the account and free-time texts, the disclaimer and config request,
 * a background image that fails to load, a start click stored as a tracking event, an in-app top
 * toast that times out, and logout hiding both top toasts. setUp writes the server's mini settings
 * before the activity opens, because the panel reads them while starting. tearDown hands the
 * server to HomeLogin.close.
 */
package com.netease.android.cloudgame.home3;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.mpay.MpayApi;
import com.netease.mpay.User;
import com.netease.mpay.data.config.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import app.core.ServiceLocator;
import app.event.EventBus2;
import app.event.EventBusHolder;
import com.netease.android.cloud.push.data.ResponseTopToast;
import app.login.mini.LoginPlugin;
import app.push.PushSettings;

@RunWith(RobolectricTestRunner.class)
public class UserInfoViewTest {
    ApiServer server;
    HomeActivity home;

    static void await(Callable<Boolean> done) throws Exception {
        // Delegates to the shared helper so every home test waits in the same way.
        com.netease.android.cloudgame.HomeLogin.await(done);
    }

    View view(String id) {
        // Views are looked up by resource name at run time instead of through generated R ids.
        return home.findViewById(home.getResources().getIdentifier(id, "id", home.getPackageName()));
    }

    /** Starts HomeActivity, accepts the agreement and logs in as MPay user mp7. */
    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // the game's phone background: a picture the server does not have
        com.google.gson.JsonObject mini = new com.google.gson.JsonObject();
        // The URL points at a path the server does not serve, so the image load fails.
        mini.addProperty("phone_bg", server.baseUrl() + "/bg/missing.png");
        server.settings.put("mini", mini);
        home = com.netease.android.cloudgame.HomeLogin.open();
    }

    @After
    public void tearDown() throws Exception {
        com.netease.android.cloudgame.HomeLogin.close(server);
    }

    @Test
    public void panelShowsAccountAndTimeFromServer() throws Exception {
        // The account text reads tok7 once the MPay login has reached the panel.
        await(() -> "tok7".equals(((TextView) view("mini_account")).getText().toString()));
        assertEquals(View.VISIBLE, view("mini_user_info_layout").getVisibility());
        // The login button is made INVISIBLE, not GONE, once a user is shown.
        assertEquals(View.INVISIBLE, view("mini_go_login").getVisibility());
        assertFalse(((TextView) view("mini_free_time")).getText().toString().isEmpty());
        await(() -> ((TextView) view("top_disclaimer_text")).getText().toString().startsWith("Disclaimer of "));
        assertFalse(server.callsTo("/api/v1/micro_configs").isEmpty());
    }

    @Test
    public void gameBackgroundThatFailsToLoadLeavesTheDefaultOne() throws Exception {
        // Waits until the server has seen the image request. The sleep and looper idle then give
        // the failure callback time to run.
        await(() -> !server.callsTo("/bg/missing.png").isEmpty());
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // After the failed load the default drawable is still set.
        assertNotNull(((android.widget.ImageView) view("mini_bg")).getDrawable());
    }

    @Test
    public void startClickInThePanelLandsAsARow() throws Exception {
        await(() -> view("mini_start_game") != null);
        // Clears EventDatabase's instance cache, so getInstance below cannot hand back an instance
        // kept from an earlier test.
        app.track.store.EventDatabase.instances.clear();
        view("mini_start_game").performClick();
        app.track.store.EventDatabase db = app.track.store.EventDatabase.getInstance(home,
                app.track.ClickRecorder.APP_KEY, app.track.ClickRecorder.LIB_TAG);
        // The click is stored asynchronously, so the test waits for at least one row.
        await(() -> db.countEvents() > 0);
        // The newest event records the home page and the start_game click.
        assertEquals("home", db.queryEvents(10).get(0).segmentation.getString("page"));
        assertEquals("start_game", db.queryEvents(10).get(0).segmentation.getString("click"));
    }

    @Test
    public void inAppTopToastReachesHomeActivity() throws Exception {
        await(() -> "tok7".equals(((TextView) view("mini_account")).getText().toString()));
        ResponseTopToast toast = new ResponseTopToast();
        toast.setMsg("ten minutes left");
        toast.setDurationMs(3000);
        // Marks the toast for in-app display, which is the case HomeActivity shows in its
        // disappearing band.
        toast.setToastInApp(true);
        ((EventBus2) EventBusHolder.bus).post(toast);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, home.mAnimDisappearTopToastView.getVisibility());
        // its time up, it fades out and is hidden
        ShadowLooper.idleMainLooper(3500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, home.mAnimDisappearTopToastView.getVisibility());
    }

    @Test
    public void logoutLeavesNoTopToastBand() throws Exception {
        await(() -> "tok7".equals(((TextView) view("mini_account")).getText().toString()));
        view("mini_logout").performClick();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment ask = (androidx.fragment.app.DialogFragment)
                home.getSupportFragmentManager().findFragmentByTag("MPayDialogFragment");
        ask.requireView().findViewById(home.getResources().getIdentifier("dialog_sure", "id", home.getPackageName())).performClick();
        // The login button becomes visible again once the logout has finished.
        await(() -> view("mini_go_login").getVisibility() == View.VISIBLE);
        // the logout posts an empty toast to both top toasts: it hides them
        assertNotEquals(View.VISIBLE, home.mNotDisappearTopToastView.getVisibility());
        assertNotEquals(View.VISIBLE, home.mAnimDisappearTopToastView.getVisibility());
    }
}
