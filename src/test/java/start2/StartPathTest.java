/*
 * Walks the home screen's start-up and account path against an ApiServer. It covers the privacy
 * agreement, login through LoginPlugin and the login SDK, restoring a saved session and logout,
 * plus the retry limit of a failing login call. State outlives each step: the account prefs in
 * PushSettings, the per-user CacheDataBase singleton and the HTTP auth header. Each step is
 * checked against what the one before left behind, so the order of the steps matters.
 */
package start2;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.db.CacheDataBase;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.mpay.MpayApi;
import com.netease.mpay.User;
import com.netease.mpay.data.config.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import app.cache.CloseDbTask;
import app.core.AppCore;
import app.core.ServiceLocator;
import app.core.service.session.SessionService;
import app.login.mini.LoginPlugin;
import app.mpay.api.CloudMPay;
import app.push.PushSettings;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * Tries up to 250 rounds of a 20 ms sleep plus a main-looper drain, about 5 s, then fails with
     * "timed out" if the condition still does not hold.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    /** Waits until the database's open (and checkpoint) on the worker is through, as a query would. */
    static void settled(CacheDataBase db) throws Exception {
        Thread t = new Thread(() -> db.getOpenHelper().getWritableDatabase());
        t.start();
        // join is capped at 5 s and does not fail if the open takes longer.
        t.join(5000);
    }

    @Test
    public void agreementLoginReopenLogout() throws Exception {
        ApiServer server = ApiServer.start();
        PushSettings.instance = null; // the account store of this test's application
        JsonObject disable = new JsonObject();
        disable.addProperty("guest", "other_channel");
        // The server's settings answer includes disable_login, mapping guest to other_channel.
        server.settings.put("disable_login", disable);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The agreement dialog shows up asynchronously after setup, so the test waits for it.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        // The accept button is found by its resource name at run time, then clicked.
        agreement.findViewById(home.getResources().getIdentifier("uni_p_accept_btn", "id", home.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
        // Accept ran onPrivacyAgree: the login SDK is set up, and a second call does nothing.
        assertTrue(CloudMPay.getInitialized());
        CloudMPay.setInitialized(false);
        AppCore.INSTANCE.onPrivacyAgree();
        // The flag stays false after the repeat call, which shows onPrivacyAgree did not set the
        // SDK up again.
        assertFalse(CloudMPay.getInitialized());
        assertNotNull("accept attached the MPay delegate", MpayApi.current);

        // Log in through LoginPlugin: the stand-in SDK waits until the player finishes its login.
        AtomicReference<Boolean> done = new AtomicReference<>();
        // init reports its result through done::set; the test waits until the SDK holds a pending
        // login before finishing it.
        ServiceLocator.get(LoginPlugin.class).init(home, done::set);
        await(() -> MpayApi.current.pendingLogin != null);
        // The player is not logged in while the SDK login is still pending.
        assertFalse(PushSettings.getInstance().isLoggedIn());
        UserInfo info = new UserInfo();
        info.uid = "mp1";
        info.token = "tok";
        // The SDK's user mp1 with token tok finishes the login.
        MpayApi.current.finishLogin(new User(info));
        await(() -> Boolean.TRUE.equals(done.get()));
        assertEquals("cg_mp1", PushSettings.getInstance().getUid());
        // The app stores a uid of cg_mp1 and a token of t_tok.
        assertEquals("t_tok", PushSettings.getInstance().getToken());
        JsonObject sent = server.callsTo("/api/v2/login").get(0).json();
        // The server's login call carries the SDK's uid.
        assertEquals("mp1", sent.get("uid").getAsString());
        CacheDataBase db = CacheDataBase.instance;
        assertTrue("login opened the user's database", db != null && db.isOpen);

        // Reopen as the same user: the saved session opens the user's database again.
        settled(db);
        // settled runs first so the close below does not race the worker's open; the steps that
        // follow then mark the database closed, run the close task and close it.
        db.isOpen = false;
        new CloseDbTask(db).run();
        db.close();
        Robolectric.buildActivity(HomeActivity.class).setup();
        ServiceLocator.get(SessionService.class).restoreSession();
        // A new CacheDataBase instance is required, not the old one reopened.
        assertNotSame(db, CacheDataBase.instance);
        assertTrue(CacheDataBase.instance.isOpen);
        // The restored token also goes into SimpleHttp's Authorization header.
        assertEquals("Bearer t_tok", SimpleHttp.get().headers.get("Authorization"));

        // Logout from the SDK: the database closes and the account prefs are cleared.
        CacheDataBase open = CacheDataBase.instance;
        settled(open);
        // The SDK's logout arrives as a JSON event whose "m" is "onLogout".
        ServiceLocator.get(LoginPlugin.class).handleEvent(new JSONObject().put("m", "onLogout"));
        ShadowLooper.idleMainLooper();
        assertFalse(open.isOpen);
        assertFalse(PushSettings.getInstance().isLoggedIn());
        assertEquals("", PushSettings.getInstance().getUid());
        server.stop();
    }

    @Test
    public void failedServerLoginRetriesThenLeavesLoggedOut() throws Exception {
        ApiServer server = ApiServer.start();
        // Every login call answers with a 500 error.
        server.route("/api/v2/login", (call, s) -> ApiServer.Reply.error(500, 500, "down"));
        PushSettings.getInstance().prefs.edit().clear().commit();
        LoginPlugin plugin = new LoginPlugin();
        plugin.requestLogin("g", new JSONObject().put("uid", "mp2").put("token", "x"), 0);
        // Four calls are one try plus three retries.
        await(() -> server.callsTo("/api/v2/login").size() == 4);
        // An extra 100 ms and a looper drain give a fifth call the chance to appear, and the next
        // assertion proves none did.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(4, server.callsTo("/api/v2/login").size());
        assertFalse(PushSettings.getInstance().isLoggedIn());
        server.stop();
    }
}
