/*
 * Runs RuntimeActivity for the cloud-PC game g-pc in landscape against the GameServers rule, and
 * checks GamingMenu. A ball click opens menuView, and the low quality reaches the gateway. A
 * payAli request pushed from the gateway comes back as input 134 with code 11. The FAQ row loads
 * the web FAQ page over a hidden menu. A page posted on EventBusHolder.bus shows without a loading
 * cover. With no tearDown here, each test pauses, stops and destroys its own activity.
 */
package menus5;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.netease.android.cloud.push.data.ResponsePlayingPopupTime;
import com.netease.android.cloudgame.GameServers;
import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.RuntimeActivity;

import app.api.ApiPaths;
import app.event.EventBusHolder;
import app.mobile.menu.GamingMenu;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The cloud-PC menu in a running RuntimeActivity: ball tap opens it, a quality goes to the game, an Alipay request is answered, help and pushed pages. */
@RunWith(RobolectricTestRunner.class)
public class GamingMenuTest {
    @Rule
    public final GameServers servers = new GameServers();

    /**
     * Standard Base64 of the UTF-8 bytes; for example, "hi" becomes "aGk=".
     */
    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    @Config(qualifiers = "land")
    public void ballOpensMenuQualityIsSentAndAlipayResultGoesBack() throws Exception {
        Intent intent = GameTicket.intent(RuntimeActivity.class, servers.gateway, "g-pc", true);
        ActivityController<RuntimeActivity> screen = Robolectric.buildActivity(RuntimeActivity.class, intent).setup();
        // One gateway answer means the session is connected before the menu is used.
        await(() -> servers.gateway.answers.size() == 1);
        GamingMenu menu = screen.get().gamingMenu;

        // performClick, so the ball's position does not matter. Idle then runs the posted work
        // before the visibility check.
        menu.ballHandler.ball.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, menu.menuView.getVisibility());
        ViewGroup quality = menu.menuView.findViewById(R.id.gaming_view_menu_quality);
        // Each quality option is found by its tag inside the quality group.
        quality.findViewWithTag("low").performClick();
        await(() -> servers.gateway.qualities.contains("low"));

        // The cloud PC asks for an Alipay payment: the real PayTask runs it (here without Alipay it answers
        // resultStatus 5000), and the result goes back to the game as command 134 with code 11.
        servers.gateway.sendPay(base64(new JSONObject().put("method", "payAli").put("data", "app_id=1&biz_content=%7B%7D&sign=x").toString()));
        // The reply is the command, a space, and the Base64 of {"code":11}, giving "134
        // eyJjb2RlIjoxMX0=".
        String reply = "134 " + base64("{\"code\":11}");
        // Matches only the exact string, so both the command number and the encoded result must be
        // right.
        await(() -> servers.gateway.inputs.contains(reply));
        screen.pause().stop().destroy();
    }
    /**
     * Shares the launch and first-answer wait of the first test, for the tests that follow.
     */
    private ActivityController<RuntimeActivity> startPc() throws Exception {
        Intent intent = GameTicket.intent(RuntimeActivity.class, servers.gateway, "g-pc", true);
        ActivityController<RuntimeActivity> screen = Robolectric.buildActivity(RuntimeActivity.class, intent).setup();
        await(() -> servers.gateway.answers.size() == 1);
        return screen;
    }

    @Test
    @Config(qualifiers = "land")
    public void helpOpensTheFaqPageOverTheGame() throws Exception {
        ActivityController<RuntimeActivity> screen = startPc();
        GamingMenu menu = screen.get().gamingMenu;
        menu.ballHandler.ball.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        menu.menuView.findViewById(R.id.gaming_view_menu_faq).performClick();
        // The shadow WebView records the last URL loaded. It must be ApiPaths.instance.webUrl
        // followed by "faq".
        assertEquals(ApiPaths.instance.webUrl + "faq", shadowOf(menu.htmlWebView.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, menu.htmlWebView.getVisibility());
        // Opening help hides the menu.
        assertEquals(View.GONE, menu.menuView.getVisibility());
        screen.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "land")
    public void pushedPageShowsOverTheGameWithoutCoveringIt() throws Exception {
        ActivityController<RuntimeActivity> screen = startPc();
        // The event is built from JSON whose data.url points at /pages/popup on the API server.
        EventBusHolder.bus.post(new ResponsePlayingPopupTime().fromJson(
                new JSONObject().put("data", new JSONObject().put("url", servers.api.baseUrl() + "/pages/popup"))));
        // Idle runs the main-looper work the posted event leads to before the check.
        shadowOf(Looper.getMainLooper()).idle();
        GamingMenu menu = screen.get().gamingMenu;
        // No loading cover hides the game while the page loads.
        assertEquals(null, menu.popupWebView.loadingOverlay.loadingView);
        screen.pause().stop().destroy();
    }
}
