package web3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.android.cloudgame.web.WebViewFullScreenActivity;

import app.gaming.CloudPcExpireLinkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    @Test
    public void expiredPcLinkOpensTheFullScreenPageThroughARouter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new CloudPcExpireLinkListener(activity).onUrlClick(null, "https://h5.local/pay.html");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewFullScreenActivity.class.getName(), started.getComponent().getClassName());
        WebViewFullScreenActivity page = Robolectric.buildActivity(WebViewFullScreenActivity.class, started).setup().get();
        assertEquals("https://h5.local/pay.html", shadowOf(page.nWebView.get().webView).getLastLoadedUrl());
    }
}
