package web3;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.android.cloudgame.stub.GatewayServer;
import com.netease.android.cloudgame.stub.PlayRoutes;

import com.netease.android.cloudgame.plugin.export.data.ImageInfo;

import app.login.mini.PayController;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The cloud-phone screen opens the in-game panel; its business messages and upload results reach the game. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    private GatewayServer gateway;
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        gateway = GatewayServer.launch();
        api = ApiServer.start();
        PlayRoutes.register(api);
    }

    @After
    public void tearDown() throws Exception {
        gateway.stop(500);
        api.stop();
    }

    @Test
    public void runningPhoneGameOpensThePanelWhoseCallsReachTheGame() throws Exception {
        // The screen leaves the game's hang-up as it starts; one is held, so no refusal's quit notice ends the session.
        api.settings.put("game-hang-up/g-phone", new JsonObject());
        Intent intent = GameTicket.intent(MobileActivity.class, gateway, "g-phone", false);
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class, intent).setup();
        MobileActivity screen = controller.get();
        await(() -> gateway.answers.size() == 1);

        // the business page's message (through the biz controller the panel launched) goes to the game as command 15
        ((PayController) screen.panel.businessHandler.businessListener).getCallback().onMessage("biz-msg");
        assertTrue(gateway.awaitInput("15 biz-msg", 3000));
        // a picture picked on the screen is uploaded, shown on the notice layer, and its url goes to the game as command 18
        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        shadowOf(screen).callOnActivityResult(10001, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_IMAGE_ITEM", new ImageInfo(image.getPath())));
        String url = api.baseUrl() + "/images/" + image.getName();
        await(() -> gateway.inputs.contains("18 " + url));
        controller.pause().stop().destroy();
    }
}
