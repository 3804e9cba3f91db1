/*
 * Walks through a phone game session end to end against the GameServers rule's gateway and api
 * stubs. MobileActivity is launched with a game intent, and the test waits for the gateway's first
 * answer. A business message is then passed through the panel's PayController callback and must
 * reach the gateway as input 15. Next, a push server broadcasts a popup op that opens a web view
 * over the game. The test checks that web view's stats answer, then drives image picking through
 * ImagePickActivity and the system chooser. The upload URL must reach the gateway as input 18,
 * with the file bytes Base64 encoded in the upload request.
 */
package web3;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.GameServers;
import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.web.WebViewEx;
import com.netease.android.cloudgame.plugin.image.ImagePickActivity;
import com.netease.android.cloudgame.stub.PushServer;

import app.core.ServiceLocator;
import app.login.mini.PayController;
import app.mini.MiniGameRunner;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The cloud-phone screen opens the in-game panel; its business messages and upload results reach the game. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    /**
     * Provides the gateway and api stubs used by the session, set up and torn down around the
     * test.
     */
    @Rule
    public final GameServers servers = new GameServers();

    @Test
    public void runningPhoneGameOpensThePanelWhoseCallsReachTheGame() throws Exception {
        Intent intent = GameTicket.intent(MobileActivity.class, servers.gateway, "g-phone", false);
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class, intent).setup();
        MobileActivity screen = controller.get();
        // One gateway answer marks the session as started before the panel is used.
        await(() -> servers.gateway.answers.size() == 1);

        // the business page's message (through the biz controller the panel launched) goes to the game as command 15
        ((PayController) screen.panel.businessHandler.businessListener).getCallback().onMessage("biz-msg");
        assertTrue(servers.gateway.awaitInput("15 biz-msg", 3000));

        // A page pushed over the game asks for a picture: its upload panel opens the image picker.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PushServer push = PushServer.launch();
        // The runner is looked up by the name "push" and pointed at the local push server before
        // it starts.
        MiniGameRunner runner = ServiceLocator.getNamed("push", MiniGameRunner.class);
        runner.setUrl(push.url());
        runner.start();
        // Broadcasts only once a connection exists, since a broadcast with no connected client
        // would reach nobody.
        await(() -> !push.getConnections().isEmpty());
        push.broadcast(new JSONObject().put("op", "playing_popup_time")
                .put("data", new JSONObject().put("url", servers.api.baseUrl() + "/pages/popup")).toString());
        await(() -> screen.menuHandler.webView != null);
        // Push is no longer needed once the popup web view exists, so the runner and server are
        // stopped here.
        runner.stop();
        push.stop(500);
        // The page's stats request is answered from the game's stream.
        WebViewEx popup = screen.menuHandler.webView.getWebView();
        // The popup loads the pushed page URL with a uid query added.
        assertTrue(shadowOf(popup).getLastLoadedUrl().startsWith(servers.api.baseUrl() + "/pages/popup?uid="));
        screen.menuHandler.webView.get().getState("n");
        // String.valueOf keeps the poll from failing while the last loaded URL is still null.
        await(() -> String.valueOf(shadowOf(popup).getLastLoadedUrl()).startsWith("javascript:window.NCGJsBridge.onStats('"));
        // The stats answer must carry data from the stream, not a null payload.
        assertFalse(shadowOf(popup).getLastLoadedUrl().contains("onStats('null')"));
        screen.menuHandler.webView.get().message("291", "");
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImagePickActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker opens the system's image chooser; the player picks a picture there.
        ActivityController<ImagePickActivity> picker = Robolectric.buildActivity(ImagePickActivity.class, pick.intent).setup();
        ShadowActivity.IntentForResult chooser = shadowOf(picker.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals("image/*", chooser.intent.getType());
        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        shadowOf(picker.get()).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The picker finishes itself once the chooser's result arrives. Robolectric does not pass
        // results between activities, so its result code and intent are handed to the game screen
        // by hand.
        assertTrue(picker.get().isFinishing());
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());

        // The picture is uploaded, and its url goes to the game as command 18.
        await(() -> servers.gateway.inputs.stream().anyMatch(l -> l.startsWith("18 " + servers.api.baseUrl() + "/images/")));
        // The upload request's JSON field "image" holds the file's three bytes, Base64 encoded
        // without line breaks.
        assertEquals(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP),
                servers.api.callsTo("/api/v2/upload_image").get(0).json().get("image").getAsString());
        // Runs the full lifecycle down to destroy so the game session is closed before the rule
        // stops the servers.
        controller.pause().stop().destroy();
    }
}
