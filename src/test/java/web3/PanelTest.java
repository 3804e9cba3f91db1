package web3;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.android.cloudgame.GameServers;
import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.gaming.MobileActivity;

import com.netease.android.cloudgame.plugin.export.data.ImageInfo;

import app.login.mini.PayController;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The cloud-phone screen opens the in-game panel; its business messages and upload results reach the game. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    @Rule
    public final GameServers servers = new GameServers();

    @Test
    public void runningPhoneGameOpensThePanelWhoseCallsReachTheGame() throws Exception {
        Intent intent = GameTicket.intent(MobileActivity.class, servers.gateway, "g-phone", false);
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class, intent).setup();
        MobileActivity screen = controller.get();
        await(() -> servers.gateway.answers.size() == 1);

        // the business page's message (through the biz controller the panel launched) goes to the game as command 15
        ((PayController) screen.panel.businessHandler.businessListener).getCallback().onMessage("biz-msg");
        assertTrue(servers.gateway.awaitInput("15 biz-msg", 3000));
        // a picture picked on the screen is uploaded, shown on the notice layer, and its url goes to the game as command 18
        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        shadowOf(screen).callOnActivityResult(10001, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_IMAGE_ITEM", new ImageInfo(image.getPath())));
        String url = servers.api.baseUrl() + "/images/" + image.getName();
        await(() -> servers.gateway.inputs.contains("18 " + url));
        controller.pause().stop().destroy();
    }
}
