/*
 * Signs in on HomeActivity through HomeLogin, taps the info card to open the user center, then
 * taps its feedback entry to open the FAQ. Each step is checked by finding the fragment it adds,
 * polling with FaqTest.await until child fragments appear. tearDown hands the server to
 * HomeLogin.close.
 */
package faq;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.mini.userinfo.UserInfoCenterFragment;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.mpay.MpayApi;
import com.netease.mpay.User;
import com.netease.mpay.data.config.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import app.core.ServiceLocator;
import app.login.mini.LoginPlugin;
import app.push.PushSettings;
import app.userinfo.center.UserInfoCenterContainerFragment;
import com.netease.android.cloudgame.gaming.faq.HelpAndFaqFragment;
import gaming.faq.ui.FaqFragment;

@RunWith(RobolectricTestRunner.class)
public class InfoCardTest {
    ApiServer server;
    HomeActivity home;

    View view(String id) {
        // Resolves a view by its resource name on the home activity; an unknown name yields null.
        return home.findViewById(home.getResources().getIdentifier(id, "id", home.getPackageName()));
    }

    @After
    public void tearDown() throws Exception {
        // server is assigned inside the test, so close receives whatever the test started.
        com.netease.android.cloudgame.HomeLogin.close(server);
    }

    /** Logged in on the home screen, a tap on the info card opens the user center; its feedback entry opens the FAQ. */
    @Test
    public void infoCardOpensUserCenter() throws Exception {
        server = ApiServer.start();
        home = com.netease.android.cloudgame.HomeLogin.open();
        // The account label showing "tok7" marks the sign-in as complete before the card is
        // tapped.
        FaqTest.await(() -> "tok7".equals(((TextView) view("mini_account")).getText().toString()));

        view("mini_userinfo").performClick();
        ShadowLooper.idleMainLooper();
        // The user center container is found by its class name used as the fragment tag.
        UserInfoCenterContainerFragment center = (UserInfoCenterContainerFragment) home.getSupportFragmentManager()
                .findFragmentByTag(UserInfoCenterContainerFragment.class.getName());
        assertNotNull(center);
        // The container fills its child manager asynchronously, hence the poll for
        // UserInfoCenterFragment.
        FaqTest.await(() -> center.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UserInfoCenterFragment));

        // its feedback entry opens the FAQ on the activity, marked as coming from the user center
        view("mini_user_feedback").performClick();
        ShadowLooper.idleMainLooper();
        FaqFragment faq = (FaqFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FaqFragment).findFirst().orElse(null);
        assertNotNull(faq);
        // The FAQ opened here carries fromUserCenter. FaqTest shows that opening with that flag
        // adds nothing on the game screen.
        assertTrue(faq.fromUserCenter);
        FaqTest.await(() -> faq.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HelpAndFaqFragment));
    }
}
