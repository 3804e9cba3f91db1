/*
 * Drives the full-screen web activity under Robolectric: the page's bridge share() gets a JSON
 * request, and the test checks that the chosen channel's answer comes back as a javascript: URL
 * calling window.NCGJsBridge.onShare. Each test builds a fresh activity in setUp. lastJs idles the
 * main looper before reading what the shadow WebView last loaded, so answers posted there are
 * seen. QQ and Douyin are steered by static fields on Tencent and DouYinOpenApi, which tearDown
 * resets. WeChat is reached through an installed package carrying its certificate, and its answer
 * is sent back with MMessageActV2.send.
 */
package web3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.douyinapi.DouYinEntryActivity;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.WebViewFullScreenActivity;
import com.netease.android.cloudgame.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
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
    /**
     * Bridge of the activity built in setUp, new for each test; share() is called on it, and its
     * webView is where the answers appear.
     */
    private NWebView.WebBridge page;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so nWebView is filled in
        // before get() reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewFullScreenActivity.class).putExtra("Url", "https://h5.local/share.html");
        page = Robolectric.buildActivity(WebViewFullScreenActivity.class, intent).setup().get().nWebView.get();
        GameTicket.forgetFileProviderRoots();
    }

    /**
     * The install flags are static fields, so they outlive the test instance; without this reset a
     * later test would find QQ or Douyin already installed.
     */
    @After
    public void tearDown() {
        Tencent.qqInstalled = false;
        DouYinOpenApi.appInstalled = false;
    }

    /**
     * Runs everything queued on the main looper, then returns the last URL loaded into the shadow
     * WebView; answers reach the page as javascript: URLs, so this is the latest script the page
     * got. Tests also call it only to pump the looper and ignore the result.
     */
    private String lastJs() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    /**
     * Checks the onShare prefix, then looks for the result and channel pairs as separate
     * substrings, so field order in the JSON does not matter; e.g. result OK with channel
     * QQSession needs "result":"OK" and "channel":"QQSession" somewhere in the script. The failure
     * message is the script itself.
     */
    private void assertAnswer(String result, String channel) {
        assertTrue(lastJs(), lastJs().startsWith("javascript:window.NCGJsBridge.onShare('{"));
        assertTrue(lastJs(), lastJs().contains("\"result\":\"" + result + "\"") && lastJs().contains("\"channel\":\"" + channel + "\""));
    }

    /**
     * QQ: the share is read back from Tencent.lastShare and answered by calling its listener with
     * onComplete(null). Douyin: a 3-byte clip is written to the cache so the path names a real
     * file, and DouYinEntryActivity is started with douyin_error_code 0, which
     * DouYinOpenApi.handleIntent turns into a response whose isSuccess() is true.
     */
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

    /**
     * A link share offered through the chooser rather than direct_channel. Idling shows the
     * dialog, and clicking its first item picks Douyin, the only channel in the request. The page
     * must then get exactly the error JSON, with no channel field, because the comparison is on
     * the whole string.
     */
    @Test
    public void douyinPickedForALinkAnswersThatItCannotShareIt() {
        DouYinOpenApi.appInstalled = true;
        page.share("{\"channel\":[\"DouYin\"],\"title\":\"T\",\"url\":\"https://x.example/p\"}");
        lastJs();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("javascript:window.NCGJsBridge.onShare('{\"result\":\"error\",\"error\":\"not support\"}')", lastJs());
    }

    /** WeChat's signing certificate: the SDK talks only to a "com.tencent.mm" that carries it. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    @Test
    public void weChatShareAnswerReachesThePageThroughItsAnswerScreen() {
        // Installing com.tencent.mm with WECHAT_CERT gives the SDK the signed app it will talk to;
        // without it no request activity would be started.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        page.share("{\"direct_channel\":\"WXSession\",\"title\":\"T\",\"url\":\"https://x.example/p\"}");
        Intent request = null;
        // Polls for up to 5000 ms, idling the main looper each round, until an activity start is
        // recorded. If none comes, request stays null and the next assertion fails with a
        // NullPointerException.
        for (long end = System.currentTimeMillis() + 5000; request == null && System.currentTimeMillis() < end; ) {
            lastJs();
            request = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // WeChat answers "sent" to the app's answer screen, the way its SDK sends
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // errCode 0 is the success code, so the page should get result OK.
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Addressed to this app's own package, so send() starts an activity here. The started
        // intent is checked to name WXEntryActivity and is then used to launch it, which delivers
        // the answer to the page.
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        assertAnswer("OK", "WXSession");
    }
}
