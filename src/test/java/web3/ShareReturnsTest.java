package web3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.android.cloudgame.douyinapi.DouYinEntryActivity;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.WebViewFullScreenActivity;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Share answers from the social apps back to the page that asked for the share. */
@RunWith(RobolectricTestRunner.class)
public class ShareReturnsTest {
    private NWebView.WebBridge page;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewFullScreenActivity.class).putExtra("Url", "https://h5.local/share.html");
        page = Robolectric.buildActivity(WebViewFullScreenActivity.class, intent).setup().get().nWebView.get();
    }

    @After
    public void tearDown() {
        Tencent.qqInstalled = false;
        DouYinOpenApi.appInstalled = false;
    }

    private String lastJs() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    private void assertAnswer(String result, String channel) {
        assertTrue(lastJs(), lastJs().startsWith("javascript:window.NCGJsBridge.onShare('{"));
        assertTrue(lastJs(), lastJs().contains("\"result\":\"" + result + "\"") && lastJs().contains("\"channel\":\"" + channel + "\""));
    }

    @Test
    public void firstDirectQqAndDouyinSharesReachTheirAppsAndTheAnswersReachThePage() throws Exception {
        Tencent.qqInstalled = true;
        page.share("{\"direct_channel\":\"QQSession\",\"title\":\"T\",\"url\":\"https://x.example/p\"}");
        lastJs();
        assertEquals("https://x.example/p", Tencent.lastShare.getString("targetUrl"));
        Tencent.lastListener.onComplete(null);
        assertAnswer("OK", "QQSession");

        DouYinOpenApi.appInstalled = true;
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        page.share("{\"direct_channel\":\"DouYin\",\"type\":3,\"video\":\"" + video.getPath() + "\"}");
        lastJs();
        assertEquals(1, DouYinOpenApi.shared.size());
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent().putExtra("douyin_error_code", 0)).setup();
        assertAnswer("OK", "DouYin");
    }

    @Test
    public void douyinPickedForALinkAnswersThatItCannotShareIt() {
        DouYinOpenApi.appInstalled = true;
        page.share("{\"channel\":[\"DouYin\"],\"title\":\"T\",\"url\":\"https://x.example/p\"}");
        lastJs();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("javascript:window.NCGJsBridge.onShare('{\"result\":\"error\",\"error\":\"not support\"}')", lastJs());
    }
}
