/*
 * Robolectric tests of the play-time recharge flow from the home panel. The products come from the
 * server's recharges setting. RechargeDialog loads them with recharge_type=m_pay, a pay button
 * opens PayConfirmDialog, and MpayApi.nextPayCode decides the payment result. With 1, a toast
 * appears and both dialogs stay open; with 0, both dialogs close. The second test repeats the paid
 * path in a landscape configuration with taps made through finger. nextPayCode is static, so it is
 * set to 1 in both setUp and tearDown.
 */
package com.netease.android.cloudgame.home4;

import static com.netease.android.cloudgame.GameTicket.finger;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.commonui.view.StateLayout;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.plugin.pay.dialog.PayConfirmDialog;
import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import app.core.ServiceLocator;
import app.login.mini.LoginPlugin;
import app.push.PushSettings;

@RunWith(RobolectricTestRunner.class)
public class RechargeDialogTest {
    ApiServer server;
    HomeActivity home;

    static void await(Callable<Boolean> done) throws Exception {
        com.netease.android.cloudgame.HomeLogin.await(done);
    }

    static int id(String name) {
        // Resolves an id by name against the application's resources, so it also works for views
        // inside dialogs.
        return org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
    }

    /** HomeActivity with the agreement accepted and MPay user mp7 logged in (as home3's test). */
    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // Starts every test with an unpaid result. The landscape test switches it to 0.
        MpayApi.nextPayCode = 1;
        home = com.netease.android.cloudgame.HomeLogin.open();
    }

    @After
    public void tearDown() throws Exception {
        MpayApi.nextPayCode = 1;
        com.netease.android.cloudgame.HomeLogin.close(server);
    }

    @Test
    public void getTimeShowsServerProductsAndAnUnpaidPayKeepsTheDialog() throws Exception {
        // The products are set before the dialog opens, because the dialog requests them when it
        // is shown. There are two products with different micro_goods_type values: h1, one hour at
        // price 6, and v30, VIP for 30 days at price 30.
        server.settings.put("recharges", JsonParser.parseString("{\"m_pay\": ["
                + "{\"id\": \"h1\", \"name\": \"One hour\", \"price\": \"6\", \"micro_goods_type\": 0, \"duration\": 1},"
                + "{\"id\": \"v30\", \"name\": \"VIP 30 days\", \"price\": \"30\", \"micro_goods_type\": 1, \"time_unit\": 1, \"duration\": 30}"
                + "]}").getAsJsonObject());
        await(() -> home.findViewById(id("mini_get_play_time")) != null);
        home.findViewById(id("mini_get_play_time")).performClick();
        // Waits until the newest dialog is the RechargeDialog and its state layout has moved to
        // CONTENT, which means the products have loaded.
        await(() -> ShadowDialog.getLatestDialog() instanceof RechargeDialog
                && ((RechargeDialog) ShadowDialog.getLatestDialog()).getStateLayout().getCurrentState() == StateLayout.State.CONTENT);
        RechargeDialog dialog = (RechargeDialog) ShadowDialog.getLatestDialog();
        // Checks that at least one list request asked for m_pay products.
        assertTrue(server.callsTo("/api/v2/recharges").stream()
                .anyMatch(c -> c.query != null && c.query.contains("recharge_type=m_pay")));
        // The two products are shown in two tabs.
        assertEquals(2, dialog.rechargeTab.getTabCount());
        // The phone text shows the logged-in account's tok7.
        assertEquals("tok7", dialog.phoneTv.getText().toString());

        // the first tab holds the play-time product, selected: pay opens the confirm dialog
        View pay = dialog.rechargeTab.getViewPager().getChildAt(0).findViewById(id("pay_btn"));
        // The price of h1, 6, appears in the button text.
        assertTrue(((TextView) pay).getText().toString().contains("6"));
        pay.performClick();
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof PayConfirmDialog);
        // With nextPayCode 1 the payment comes back unfinished.
        confirm.findViewById(id("pay_btn")).performClick();
        ShadowLooper.idleMainLooper();
        // The unfinished payment only shows a toast, and both dialogs stay open so the player can
        // try again.
        assertEquals("The payment was not completed", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(confirm.isShowing());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void paidPayByFingerInLandscapeClosesBothDialogs() throws Exception {
        server.settings.put("recharges", JsonParser.parseString("{\"m_pay\": ["
                + "{\"id\": \"h1\", \"name\": \"One hour\", \"price\": \"6\", \"micro_goods_type\": 0, \"duration\": 1}]}").getAsJsonObject());
        await(() -> home.findViewById(id("mini_get_play_time")) != null);
        // Tapped through GameTicket's finger helper instead of performClick.
        finger(home.findViewById(id("mini_get_play_time")));
        await(() -> ShadowDialog.getLatestDialog() instanceof RechargeDialog
                && ((RechargeDialog) ShadowDialog.getLatestDialog()).getStateLayout().getCurrentState() == StateLayout.State.CONTENT);
        RechargeDialog dialog = (RechargeDialog) ShadowDialog.getLatestDialog();
        TextView pay = dialog.rechargeTab.getViewPager().getChildAt(0).findViewById(id("pay_btn"));
        finger(pay);
        // the button holds its whole text
        assertTrue(pay.getWidth() > pay.getPaint().measureText(pay.getText().toString()));
        // the confirmation is found among the shown dialogs: the home screen can show one of its own meanwhile
        Dialog confirm = null;
        // Keeps the last PayConfirmDialog that is still showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d instanceof PayConfirmDialog) confirm = d;
        assertTrue(confirm instanceof PayConfirmDialog);
        MpayApi.nextPayCode = 0; // the player completes the payment in MPay
        finger(confirm.findViewById(id("pay_btn")));
        // A completed payment closes the confirmation and the recharge dialog together.
        assertFalse(dialog.isShowing());
        assertFalse(confirm.isShowing());
    }
}
