package web3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.android.cloudgame.stub.GatewayServer;
import com.netease.android.cloudgame.stub.PlayRoutes;

import com.netease.android.cloudgame.plugin.export.data.ImageInfo;

import app.login.mini.PayController;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        // The screen leaves hang-up mode on start; answered, so no urgent notice takes the video's touches.
        api.settings.put("game-hang-up/g-phone", new JsonObject());
    }

    @After
    public void tearDown() throws Exception {
        gateway.stop(500);
        api.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void runningPhoneGameOpensThePanelWhoseCallsReachTheGame() throws Exception {
        String[] t = gateway.issueTicket("u1");
        JSONObject json = new JSONObject().put("gamecode", "g-phone").put("uid", "u1").put("token", t[0]).put("eid", t[1])
                .put("gateway", gateway.url()).put("quality", "high").put("width", 1280).put("height", 720).put("region", "hsz-1");
        Intent intent = new Intent(CGApp.getContext(), MobileActivity.class).putExtra("request", RuntimeRequest.create(json, false));
        MobileActivity screen = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        await(() -> gateway.answers.size() == 1);

        // the business page's message (through the biz controller the panel launched) goes to the game as command 15
        ((PayController) screen.panel.businessHandler.businessListener).getCallback().onMessage("biz-msg");
        assertTrue(gateway.awaitInput("15 biz-msg", 3000));
        // a touch on the video goes to the cloud phone as a pointer press and release
        long now = SystemClock.uptimeMillis();
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 235, 0));
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 235, 0));
        await(() -> gateway.inputs.stream().anyMatch(l -> l.startsWith("1 ")) && gateway.inputs.stream().anyMatch(l -> l.startsWith("3 ")));
        // a picture picked on the screen is uploaded, shown on the notice layer, and its url goes to the game as command 18
        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        shadowOf(screen).callOnActivityResult(10001, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_IMAGE_ITEM", new ImageInfo(image.getPath())));
        String url = api.baseUrl() + "/images/" + image.getName();
        await(() -> gateway.inputs.contains("18 " + url));
    }
}
