/*
 * Brings a Robolectric test to a logged-in home screen. accept first resets the process-wide state
 * that other tests leave behind, then starts HomeActivity and taps the agreement's accept button;
 * login then goes through the login gate and completes the pending login as user mp7. await polls
 * a condition while idling the main looper. close drains the app's HTTP calls still in flight
 * before it stops the server.
 */
package com.netease.android.cloudgame;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import app.push.PushSettings;
import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.mpay.MpayApi;
import com.netease.mpay.User;
import com.netease.mpay.data.config.UserInfo;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The home screen as a player reaches it: agreement accepted and MPay user mp7 logged in. */
public final class HomeLogin {
    /** The home screen opened last; a test that starts a game closes it (its screens leave the shared bus). */
    public static ActivityController<HomeActivity> screen;

    private HomeLogin() {
    }

    public static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each sleep, so one that already holds costs nothing; 500
        // rounds of 20 ms make the 10 s.
        for (int i = 0; i < 500 && !done.call(); i++) { // 10 s, as GameTicket.await
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    /**
     * At a test's end: waits for the app's HTTP calls still in flight and runs their answers now, while their screens
     * are this test's (an answer that comes in a later test runs on that test's main looper), then stops the server.
     */
    public static void close(com.netease.android.cloudgame.stub.ApiServer server) throws Exception {
        // Reaches SimpleHttp's private executor by reflection. The cast to ThreadPoolExecutor is
        // what gives access to the count of running calls.
        java.lang.reflect.Field executor = com.netease.android.cloudgame.network.SimpleHttp.class.getDeclaredField("executor");
        executor.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor calls = (java.util.concurrent.ThreadPoolExecutor) executor.get(com.netease.android.cloudgame.network.SimpleHttp.instance);
        // Up to 250 rounds of 20 ms, about 5 s. Idling on each round delivers answers that are
        // already posted, so the calls can finish.
        for (int i = 0; i < 250 && calls.getActiveCount() > 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs any answer posted after the last active call ended.
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    /** Needs the stand-in API server started. */
    public static HomeActivity open() throws Exception {
        // The order matters: login starts from the logged-out panel that accept leaves behind.
        HomeActivity home = accept();
        login(home);
        return home;
    }

    /** Starts HomeActivity and accepts the agreement: the logged-out panel. */
    public static HomeActivity accept() throws Exception {
        PushSettings.instance = null; // the account store of this test's application
        // another test's login left its account database open: this login opens its own
        if (com.netease.android.cloudgame.db.CacheDataBase.instance != null) com.netease.android.cloudgame.db.CacheDataBase.instance.isOpen = false;
        // the agreement's start work runs once per process; this test's application is a new one
        java.lang.reflect.Field agreed = app.core.AppCore.class.getDeclaredField("privacyAgreed");
        agreed.setAccessible(true);
        agreed.setBoolean(null, false);
        // the launcher is one per process: a launch left over from another test would block this one
        GameLauncher.DefaultLauncher launcher = (GameLauncher.DefaultLauncher) GameLauncher.instance;
        // Setting INIT lets the launcher take a new launch.
        launcher.status = GameLauncher.LauncherStatus.INIT;
        launcher.currentSpeed = launcher.mobileSpeed = launcher.pcSpeed = null; // measured by another test's launch
        launcher.mediaServers = null;
        launcher.queueHelper = null; // its queue watcher hears another test's push socket
        // setup runs the activity through create, start and resume, so the screen is in front
        // before the agreement is looked for.
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        // The agreement, among the shown dialogs: a screen an earlier test left open may show one of its own meanwhile.
        int accept = home.getResources().getIdentifier("uni_p_accept_btn", "id", home.getPackageName());
        AtomicReference<Dialog> agreement = new AtomicReference<>();
        await(() -> {
            // A dialog counts only if it is showing and holds the accept button; if several match,
            // the last one in the list wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(accept) != null) agreement.set(d);
            return agreement.get() != null;
        });
        agreement.get().findViewById(accept).performClick();
        // Runs the work that the click posted.
        ShadowLooper.idleMainLooper();
        return home;
    }

    public static void login(HomeActivity home) throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<>();
        app.mini.ui.LoginGate.INSTANCE.startLogin(home, done::set); // the login gate, as the panel's Log in passes it
        // The gate asks MpayApi for a login; this waits until that login is pending, so
        // finishLogin has something to complete.
        await(() -> MpayApi.current.pendingLogin != null);
        UserInfo info = new UserInfo();
        info.uid = "mp7";
        info.token = "tok7";
        MpayApi.current.finishLogin(new User(info));
        // done is set by the gate's callback. Only a true result ends the wait, so a false or
        // missing result makes the test time out.
        await(() -> Boolean.TRUE.equals(done.get()));
    }
}
