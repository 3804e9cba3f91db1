/*
 * Tests the user center's screens after HomeLogin.open has logged in as user mp7 against a local
 * ApiServer. Most tests attach a single fragment straight onto the activity's content view with a
 * synchronous commit, then read its views or presenter. The last test goes through the panel's
 * clicks and the back button instead. The login writes account values off the main thread, so
 * tests wait on the account store before reading it.
 */
package com.netease.android.cloudgame.center;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.db.CacheDataBase;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.mini.userinfo.GameInfoDetailFragment;
import com.netease.android.cloudgame.mini.userinfo.UserInfoCenterFragment;
import com.netease.android.cloudgame.mini.userinfo.UserInfoTimeAdapter;
import com.netease.android.cloudgame.mini.userinfo.UserInfoTimeHistoryFragment;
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
import app.login.mini.LoginPlugin;
import app.mini.MiniAccountManager;
import app.push.PushSettings;
import app.settings.PrefUtil;
import app.ui.timer.CenteredImageSpan;
import app.userinfo.center.UserInfoSetupFragment;
import app.userinfo.center.UserInfoTimeConsumeFragment;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    ApiServer server;
    HomeActivity home;

    /**
     * Uses HomeLogin's polling wait, which also idles the main looper.
     */
    static void await(Callable<Boolean> done) throws Exception {
        com.netease.android.cloudgame.HomeLogin.await(done);
    }

    /** Starts HomeActivity, accepts the agreement and logs in as MPay user mp7. */
    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        home = com.netease.android.cloudgame.HomeLogin.open();
    }

    @After
    public void tearDown() throws Exception {
        com.netease.android.cloudgame.HomeLogin.close(server);
    }

    /**
     * Looks up an app id by name in the app's resources at run time.
     */
    int id(String name) {
        return home.getResources().getIdentifier(name, "id", home.getPackageName());
    }

    <F extends Fragment> F open(F fragment) {
        // commitNow attaches the fragment before returning, so its view can be read straight away;
        // it is added over the home screen's content.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void userCenterShowsAccountAndOpensHistory() throws Exception {
        MiniAccountManager account = ServiceLocator.get(MiniAccountManager.class);
        await(() -> account.getAccountToken(AccountKey.ACCOUNT_NAME) != null); // the login's user info is saved off the main thread
        String name = account.getAccountToken(AccountKey.ACCOUNT_NAME);
        UserInfoCenterFragment center = open(new UserInfoCenterFragment());
        AtomicReference<Boolean> history = new AtomicReference<>(false);
        // Replaces the history action, so the click only sets the flag; the Kotlin callback must
        // return Unit.
        center.setOnHistoryClick(() -> { history.set(true); return kotlin.Unit.INSTANCE; });
        // The text starts with the stored name, and more may follow it.
        assertTrue(((TextView) center.requireView().findViewById(id("mini_account"))).getText().toString().startsWith(name));
        center.requireView().findViewById(id("mini_user_history")).performClick();
        assertTrue(history.get());
    }

    @Test
    public void vipWithNoAccountNameOpensTheCenterWithTheVipTag() throws Exception {
        // a VIP account whose stored name is missing: the center shows the VIP tag alone
        MiniAccountManager account = ServiceLocator.get(MiniAccountManager.class);
        await(() -> account.getAccountToken(AccountKey.ACCOUNT_NAME) != null);
        Thread store = new Thread(() -> { // Room refuses the main thread
            account.saveAccount(AccountKey.IS_VIP, "true");
            // Marks the account VIP, then clears the stored name through the DAO directly.
            CacheDataBase.instance.getAccountKvDao().updateValue(AccountKey.ACCOUNT_NAME.name(), null);
        });
        store.start();
        // join makes both writes finish before the fragment reads them.
        store.join();
        UserInfoCenterFragment center = open(new UserInfoCenterFragment());
        CharSequence text = ((TextView) center.requireView().findViewById(id("mini_account"))).getText();
        // Exactly one CenteredImageSpan in the text, even though there is no name.
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), CenteredImageSpan.class).length);
    }

    @Test
    public void freeTimeHistoryPagesAndRefreshReplacesRows() throws Exception {
        UserInfoTimeHistoryFragment history = open(new UserInfoTimeHistoryFragment());
        // The history holds two child fragments, and the second is the consume list used below.
        await(() -> history.getChildFragmentManager().getFragments().size() == 2);
        UserInfoTimeConsumeFragment consume = (UserInfoTimeConsumeFragment) history.getChildFragmentManager().getFragments().get(1);
        UserInfoTimeAdapter adapter = (UserInfoTimeAdapter) consume.getUserInfoTimeConsumeBinding().getMiniUserInfoTimeConsumeList().getAdapter();
        // The first page fills 20 rows; the next page adds 5, which makes 25.
        await(() -> adapter.getContentCount() == 20);
        assertTrue(server.callsTo("/api/v2/free_time_flows").stream().anyMatch(c -> c.query.contains("flow_type=consume")));
        consume.getPresenter().loadNextPage();
        await(() -> adapter.getContentCount() == 25);
        // Refresh starts again from the first page and replaces the rows instead of appending, so
        // once loading ends the count is back to 20.
        consume.getPresenter().refresh();
        await(() -> !consume.getPresenter().getLoading());
        assertEquals(20, adapter.getContentCount());
    }

    @Test
    public void setupPipSwitchStoresItsValue() {
        UserInfoSetupFragment setup = open(new UserInfoSetupFragment());
        SwitchButton pip = setup.getUserinfoSetupBinding().getMiniUserInfoSetupPipBackground();
        // Reads the stored value first, so the test works with whatever an earlier run left.
        boolean before = PrefUtil.INSTANCE.getBoolean(UserInfoSetupFragment.PIP_BACKGROUND, false);
        assertEquals(before, pip.isChecked());
        // The click toggles the switch and stores the new value at once.
        pip.performClick();
        assertEquals(!before, PrefUtil.INSTANCE.getBoolean(UserInfoSetupFragment.PIP_BACKGROUND, false));
        // the home screen cannot enter PiP, so the row stays hidden there
        assertEquals(View.GONE, setup.getUserinfoSetupBinding().getMiniUserInfoSetupPipLayout().getVisibility());
    }

    @Test
    public void gameInfoShowsTheVersion() {
        GameInfoDetailFragment info = open(new GameInfoDetailFragment());
        // The version text is a v followed by the build's version name.
        assertEquals("v" + CGApp.Companion.getBuildInfo().getVersionName(), info.getMiniGameInfoVersion().getText().toString());
    }

    @Test
    public void backClosesTheOpenScreenOfTheUserCenterFirst() {
        // Opens the user center from the panel and then its history screen; each click posts work
        // that the idle then runs.
        home.findViewById(id("mini_userinfo")).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(id("mini_user_history")).performClick();
        ShadowLooper.idleMainLooper();
        // time_obtain exists only while the history screen is open.
        assertNotNull(home.findViewById(id("time_obtain")));

        // The first back closes only the history screen.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(home.findViewById(id("time_obtain")));
        assertNotNull("the user center is still open", home.findViewById(id("mini_user_history")));

        // The second back closes the center, and the activity stays open, showing the panel's
        // start button.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(home.findViewById(id("mini_user_history")));
        assertNotNull("back on the home panel", home.findViewById(id("mini_start_game")));
        assertFalse(home.isFinishing());
    }
}
