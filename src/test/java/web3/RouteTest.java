/*
 * Checks that the quit dialog of an expired cloud PC session turns the link in its text into a
 * route to WebViewFullScreenActivity. The api stub's settings are seeded with an expire time and a
 * quit text containing a URL. RuntimeActivity is then launched in a landscape configuration. Once
 * the user info and that text are loaded, a back press shows a CommonDialog. Clicking the text
 * starts the full-screen page, which is built and must load exactly that URL.
 */
package web3;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.GameServers;
import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.RuntimeActivity;
import com.netease.android.cloudgame.gaming.view.notify.MobileNotifyView;
import com.netease.android.cloudgame.web.WebViewFullScreenActivity;

import app.ui.dialog.CommonDialog;
import app.util.CustomizeConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RouteTest {
    @Rule
    public final GameServers servers = new GameServers();

    /**
     * Depth-first search in child order that returns the first TextView whose text contains part.
     * The root is tested before its children, and the result is null when no view matches.
     */
    static TextView textWith(View root, String part) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textWith(((ViewGroup) root).getChildAt(i), part);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void expiredCloudPcQuitDialogLinkOpensTheFullScreenPageThroughARouter() throws Exception {
        JsonObject launch = new JsonObject();
        launch.addProperty("cloud_pc_expire_time", 1000);
        // Settings are stored before the activity is built so the game screen's first fetch
        // already sees them.
        servers.api.settings.put("launch", launch);
        JsonObject texts = new JsonObject();
        texts.addProperty("exitcloudpc_nodrive", "Your cloud PC has expired, see https://h5.local/pay.html");
        servers.api.settings.put("PCgame_free_time", texts);
        ActivityController<RuntimeActivity> screen = Robolectric.buildActivity(RuntimeActivity.class,
                GameTicket.intent(RuntimeActivity.class, servers.gateway, "cloud_pc", true)).setup();
        RuntimeActivity activity = screen.get();
        // The game screen has the user's info and the in-game texts from the server.
        MobileNotifyView notices = activity.findViewById(R.id.gaming_notify_view);
        // Waits for both the user info and the quit text, since the dialog's message is taken from
        // that config and must already hold the link.
        await(() -> notices.connectionHandler.state.userInfo != null
                && CustomizeConfig.INSTANCE.getCustomConfig("PCgame_free_time", "exitcloudpc_nodrive", "").contains("https://"));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        TextView message = textWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "https://h5.local/pay.html");
        // isShown confirms the matched text is actually visible in the dialog window, not just
        // present in the tree.
        assertTrue(message.isShown());
        // The click goes to the message text itself, not a dialog button, so the link inside the
        // text must start the page.
        message.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewFullScreenActivity.class.getName(), started.getComponent().getClassName());
        // Building the page from the started intent checks that the URL travels through the intent
        // and is what the web view loads.
        WebViewFullScreenActivity page = Robolectric.buildActivity(WebViewFullScreenActivity.class, started).setup().get();
        assertEquals("https://h5.local/pay.html", shadowOf(page.nWebView.get().webView).getLastLoadedUrl());
        screen.pause().stop().destroy();
    }
}
