/*
 * Drives the home screen against a local ApiServer that is started before each test and closed
 * through HomeLogin.close after it. Some tests act as a fresh process: they reset the agreement
 * flag, activity tracking, pay listeners and push settings, then start HomeActivity themselves.
 * Others arrive already logged in through HomeLogin.open. Each test then checks the server's
 * recorded calls and the screen's views and dialogs.
 */
package com.netease.android.cloudgame.account;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.netease.android.cloud.push.data.ResponseMicroGuidedPayToast;
import com.netease.android.cloudgame.HomeLogin;
import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.commonui.view.StateLayout;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.android.cloudgame.stub.EnhanceRoutes;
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

import java.util.HashSet;

import app.ui.dialog.ScrollMessageDialog;
import app.core.AppCore;
import app.core.ServiceLocator;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.lifecycle.ActivityTracker;
import app.mini.MiniAccountManager;
import app.mpay.CloudMPayImpl;
import app.mpay.api.CloudMPay;
import app.push.PushSettings;

/** Login, log-out, the version check, top toasts and the user center, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Records every call the app makes to it; tests read these through calls and callsTo.
     */
    ApiServer server;
    /**
     * Each test sets this before calling view or text, because both look up ids in this activity.
     */
    HomeActivity home;

    @Before
    public void setUp() {
        server = ApiServer.start();
    }

    @After
    public void tearDown() throws Exception {
        com.netease.android.cloudgame.HomeLogin.close(server);
    }

    /**
     * Resolves an id by name at run time from the app's resources; an unknown name gives 0.
     */
    View view(String id) {
        return home.findViewById(home.getResources().getIdentifier(id, "id", home.getPackageName()));
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The app as a new process starts it: the agreement not accepted yet and no activity in front. */
    static void newProcess() throws Exception {
        // The agreement flag, the set of resumed activities and the foreground flag are private
        // statics; they are reset by reflection to the values a fresh start has.
        java.lang.reflect.Field agreed = AppCore.class.getDeclaredField("privacyAgreed");
        agreed.setAccessible(true);
        agreed.setBoolean(null, false);
        java.lang.reflect.Field resumed = ActivityTracker.class.getDeclaredField("resumedActivityHashes");
        resumed.setAccessible(true);
        ((HashSet<?>) resumed.get(null)).clear();
        java.lang.reflect.Field foreground = ActivityTracker.class.getDeclaredField("_isForeground");
        foreground.setAccessible(true);
        foreground.setBoolean(null, false);
        ((CloudMPayImpl) CloudMPay.get()).getListeners().clear();
        PushSettings.instance = null;
    }

    /** A new process whose last run left player mp7 logged in; the agreement shows. */
    HomeActivity returningPlayer() throws Exception {
        newProcess();
        Bundle saved = new Bundle();
        // The uid and token are saved with cg_ and t_ in front, the same form in which the app
        // later stores and sends them, as the uid and header checks below show.
        saved.putString("UID", "cg_mp7");
        saved.putString("TOKEN", "t_tok7");
        PushSettings.getInstance().saveLoginInfo(saved);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The agreement has never been accepted in this process, so it is the dialog expected to
        // show.
        HomeLogin.await(() -> ShadowDialog.getLatestDialog() != null);
        return home;
    }

    void accept() {
        // Clicks accept on the latest dialog, which is expected to be the agreement.
        ShadowDialog.getLatestDialog().findViewById(home.getResources().getIdentifier("uni_p_accept_btn", "id", home.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void returningPlayerIsFetchedOnlyAfterConsent() throws Exception {
        returningPlayer();
        // Gives background calls time to reach the server before the calls are checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // before consent only the login SDK's config is asked for, and nothing of the player's
        assertTrue(server.calls.stream().allMatch(c -> c.path.equals("/api/v1/group-customize-settings")));

        accept();
        // Waits until the panel's account text shows the logged-in player.
        HomeLogin.await(() -> "tok7".equals(text("mini_account")));
        // Every player fetch must carry the stored token. Each header value is a list, which is
        // where the brackets come from.
        assertTrue(server.callsTo("/api/v2/users/@me").stream()
                .allMatch(c -> String.valueOf(c.headers.get("Authorization")).equals("[Bearer t_tok7]")));
        // The log-out question below uses this same fragment tag, so finding nothing under it here
        // means no such dialog is showing.
        assertNull("no error dialog", home.getSupportFragmentManager().findFragmentByTag("MPayDialogFragment"));
    }

    @Test
    public void anotherPlayerLogsInOnceAfterLogOut() throws Exception {
        returningPlayer();
        accept();
        HomeLogin.await(() -> "tok7".equals(text("mini_account")));

        view("mini_logout").performClick();
        ShadowLooper.idleMainLooper();
        // The question is a DialogFragment; the idle above ran its commit, so requireView has a
        // view to return.
        androidx.fragment.app.DialogFragment ask = (androidx.fragment.app.DialogFragment)
                home.getSupportFragmentManager().findFragmentByTag("MPayDialogFragment");
        View dialog = ask.requireView();
        int title = home.getResources().getIdentifier("dialog_title", "id", home.getPackageName());
        assertEquals("Log out of this account?", ((TextView) dialog.findViewById(title)).getText().toString());
        // Confirming logs out and starts a new login, which the next wait sees as pending.
        dialog.findViewById(home.getResources().getIdentifier("dialog_sure", "id", home.getPackageName())).performClick();
        HomeLogin.await(() -> MpayApi.current.pendingLogin != null);

        UserInfo info = new UserInfo();
        info.uid = "mp8";
        info.token = "tok8";
        MpayApi.current.finishLogin(new User(info));
        HomeLogin.await(() -> "tok8".equals(text("mini_account")));
        // Gives a second login call, if there were one, time to be recorded before the count.
        Thread.sleep(300);
        // The new player must cause exactly one login call.
        assertEquals(1, server.callsTo("/api/v2/login").size());
        assertEquals("cg_mp8", PushSettings.getInstance().getUid());
    }

    @Test
    public void clientTooOldRightAfterStartOpensTheUpgradeDialog() throws Exception {
        newProcess();
        EnhanceRoutes routes = EnhanceRoutes.install(server, 1024, false);
        // The config call now fails with this error body, and the upgrade dialog is expected to
        // follow.
        server.route("/api/v1/group-customize-settings", (call, s) -> ApiServer.Reply.error(400, 1812, "client too old"));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeLogin.await(() -> ShadowDialog.getLatestDialog() != null);
        accept();
        // Only a showing ScrollMessageDialog counts as the upgrade prompt.
        HomeLogin.await(() -> ShadowDialog.getLatestDialog() instanceof ScrollMessageDialog && ShadowDialog.getLatestDialog().isShowing());
        // The current-version route must have been called on the way to the dialog.
        assertFalse(server.callsTo("/api/v2/micro_versions/@current").isEmpty());
        // The routes started a files server, and this test stops it.
        routes.files.stop(0);
    }

    @Test
    public void dailyLoginToastNamesTheFreeTime() throws Exception {
        home = HomeLogin.open();
        // The daily toast appears by itself after login, and its text sits in the first child.
        HomeLogin.await(() -> home.mNotDisappearTopToastView.getVisibility() == View.VISIBLE);
        String toast = ((TextView) home.mNotDisappearTopToastView.getChildAt(0)).getText().toString();
        assertTrue(toast, toast.startsWith("Free time for today added. Free time left: "));
    }

    @Test
    public void guidedPayToastOpensTheVipTab() throws Exception {
        // Recharge settings with two goods, so the dialog has more than one tab to pick from.
        server.settings.put("recharges", JsonParser.parseString("{\"m_pay\": ["
                + "{\"id\": \"h1\", \"name\": \"One hour\", \"price\": \"6\", \"micro_goods_type\": 0, \"duration\": 1},"
                + "{\"id\": \"v30\", \"name\": \"VIP 30 days\", \"price\": \"30\", \"micro_goods_type\": 1, \"time_unit\": 1, \"duration\": 30}"
                + "]}").getAsJsonObject());
        home = HomeLogin.open();
        ResponseMicroGuidedPayToast toast = new ResponseMicroGuidedPayToast();
        toast.msg = "Your VIP ends today";
        toast.btnText = "Renew";
        toast.guidedType = 3;
        toast.payType = 1;
        ((EventBus2) EventBusHolder.bus).post(toast);
        ShadowLooper.idleMainLooper();
        // This toast shows in the disappearing toast view, and clicking it opens the recharge
        // dialog.
        home.mAnimDisappearTopToastView.getChildAt(0).performClick();
        // Waits until the dialog's content has loaded, not only until it is shown.
        HomeLogin.await(() -> ShadowDialog.getLatestDialog() instanceof RechargeDialog
                && ((RechargeDialog) ShadowDialog.getLatestDialog()).getStateLayout().getCurrentState() == StateLayout.State.CONTENT);
        // The guided toast must have selected the second tab.
        assertEquals(1, ((RechargeDialog) ShadowDialog.getLatestDialog()).rechargeTab.getTabHeader().getSelectedTabPosition());
    }

    /** Logs in as mp7, waits until the panel's user info is stored and opens the user center from the panel. */
    TextView userCenterAccount() throws Exception {
        home = HomeLogin.open();
        MiniAccountManager accounts = ServiceLocator.get(MiniAccountManager.class);
        // The login's user info is stored off the main thread, so the panel's data is only ready
        // once IS_MINI_VIP has a value.
        HomeLogin.await(() -> accounts.getAccountToken(AccountKey.IS_MINI_VIP) != null);
        view("mini_userinfo").performClick();
        ShadowLooper.idleMainLooper();
        return (TextView) view("mini_account");
    }

    @Test
    public void vipPlayerHasTheVipTagInTheUserCenter() throws Exception {
        // Replaces the default player answer with a VIP player.
        server.route("/api/v2/users/@me", (call, s) -> ApiServer.Reply.ok(JsonParser.parseString(
                "{\"account\": \"tok7\", \"is_vip\": true, \"free_time_left\": 3600}").getAsJsonObject()));
        TextView account = userCenterAccount();
        // The VIP tag follows the name as an image span over placeholder text.
        assertEquals("tok7<img>", account.getText().toString());
        // getSpans finds every span that overlaps 0 to 8, and exactly one does: the tag.
        assertEquals(1, ((Spanned) account.getText()).getSpans(0, 8, Object.class).length);
        assertEquals(View.VISIBLE, view("mini_flag_vip_layout").getVisibility());
    }

    @Test
    public void otherPlayersHaveNoVipTagInTheUserCenter() throws Exception {
        TextView account = userCenterAccount();
        // With the default answer the player is not VIP, so there is only the plain name and the
        // tag's layout is gone.
        assertEquals("tok7", account.getText().toString());
        assertEquals(View.GONE, view("mini_flag_vip_layout").getVisibility());
    }
}
