package menus4;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.GameServers;
import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.stub.DownloadRoutes;

import app.mobile.menu.MobileMenuHandler;
import app.settings.MiniConfig2;
import gaming.faq.ui.FaqFragment;

import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The cloud-phone floating menu in a running MobileActivity: ball tap opens it; quality, quit, FAQ, restart, native-app download. */
@RunWith(RobolectricTestRunner.class)
public class MobileMenuTest {
    @Rule
    public final GameServers servers = new GameServers();
    private ActivityController<MobileActivity> screen;

    @After
    public void tearDown() throws Exception {
        // Closed before the rule stops the stand-ins, so its notices and menu leave the shared bus first.
        if (screen != null) screen.pause().stop().destroy();
    }

    /** Starts the cloud-phone screen on the stand-in gateway and opens its menu with a ball tap. */
    private void start() throws Exception {
        Intent intent = GameTicket.intent(MobileActivity.class, servers.gateway, "g-phone", false);
        screen = Robolectric.buildActivity(MobileActivity.class, intent).setup();
        await(() -> servers.gateway.answers.size() == 1);
        screen.get().menuHandler.floatingHandler.ball.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ballTapOpensMenuQualitySwitchesAndQuitEndsGame() throws Exception {
        JsonObject settings = new JsonObject();
        settings.addProperty("show_network", true);
        servers.api.settings.put("common_settings/g-phone", settings);
        start();
        // the user's settings applied at start: the network overlay switch is on
        await(() -> screen.get().menuHandler.downloadPanel.netSwitch.isChecked());
        MobileMenuHandler menu = screen.get().menuHandler;
        assertEquals(View.VISIBLE, menu.menuView.getVisibility());

        menu.menuView.findViewById(R.id.gaming_mobile_view_menu_quality_low).performClick();
        await(() -> servers.gateway.qualities.contains("low"));
        assertTrue(menu.menuView.findViewById(R.id.gaming_mobile_view_menu_quality_low).isSelected());

        menu.menuView.findViewById(R.id.gaming_mobile_view_menu_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Package not downloaded yet: the two-text confirm, quitting is its negative button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(confirm).getTitle().toString().startsWith(screen.get().getString(R.string.gaming_download_quit_may_stop_download_progress)));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> servers.api.callsTo("/api/v2/users/@me/games-playing/g-phone").stream().anyMatch(c -> "DELETE".equals(c.method)));
        await(() -> screen.get().isFinishing());
    }

    @Test
    public void faqOpensHelpOverTheGame() throws Exception {
        start();
        MobileMenuHandler menu = screen.get().menuHandler;

        menu.menuView.findViewById(R.id.gaming_mobile_view_menu_faq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment faq = screen.get().getSupportFragmentManager().findFragmentByTag(FaqFragment.class.getName());
        assertTrue(faq != null && faq.isVisible());
        assertEquals(View.GONE, menu.menuView.getVisibility());

        // Back closes the help and returns to the game, which keeps running.
        screen.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, screen.get().getSupportFragmentManager().findFragmentByTag(FaqFragment.class.getName()));
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void restartConfirmedAsksTheServerToRestartTheGame() throws Exception {
        MiniConfig2.INSTANCE.putString2("mini", "restart_game_switch", "menu");
        start();

        screen.get().menuHandler.menuView.findViewById(R.id.gaming_mobile_view_menu_restart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.gaming_view_quit_sure).performClick();
        await(() -> !servers.api.callsTo("/api/v2/restart_game/wjdlglr_minimkt").isEmpty());
        assertEquals(View.GONE, screen.get().menuHandler.menuView.getVisibility());
    }

    @Test
    public void downloadButtonFetchesTheNativeAppOverMobileDataOnceConfirmed() throws Exception {
        byte[] apk = DownloadRoutes.content("game.apk", 300_000);
        MiniConfig2.INSTANCE.putString2("mini", "download_office_switch", "true");
        MiniConfig2.INSTANCE.putString2("mini", "apk_package", "com.example.fullgame");
        MiniConfig2.INSTANCE.putString2("mini", "apk_game_office_url", servers.api.baseUrl() + "/downloads/game.apk?size=" + apk.length);
        MiniConfig2.INSTANCE.putString2("mini", "apk_md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        start();
        MobileMenuHandler menu = screen.get().menuHandler;
        menu.downloadPanel.downloadTask.getFile().delete();

        menu.menuView.findViewById(R.id.gaming_mobile_view_menu_download_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's network is mobile data: the size prompt comes first.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        await(() -> menu.state.downloadStatus == 4);
        assertArrayEquals(apk, Files.readAllBytes(menu.downloadPanel.downloadTask.getFile().toPath()));
    }
}
