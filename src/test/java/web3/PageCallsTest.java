/*
 * Drives NCGHandler calls from a page hosted in WebViewFullScreenActivity and checks each result
 * that comes back to the page as a javascript: URL. Every test gets a fresh ApiServer, started in
 * setUp and stopped in tearDown. It also gets a full-screen activity opened on a fixed page URL,
 * whose NWebView bridge is the entry point for each call. Results are read by idling the main
 * looper and taking the WebView's last loaded URL, so a test sees only the newest answer. Calls
 * that go over the network are also checked on the stub server's recorded calls: method, query and
 * body.
 */
package web3;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.enhance.payment.QQPaymentImpl;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeActivity;
import com.netease.android.cloudgame.plugin.export.data.ImageInfo;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.android.cloudgame.stub.EnhanceRoutes;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.WebViewFullScreenActivity;
import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import app.core.ServiceLocator;
import app.mini.MiniPlatformManager;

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

/** NCGHandler calls a page makes, each from the JS call to its result. */
@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {
    /**
     * Local stub server; tests add routes to it and read back the calls it received through
     * callsTo.
     */
    private ApiServer api;
    private WebViewFullScreenActivity activity;
    private NWebView.WebBridge page;

    @Before
    public void setUp() {
        api = ApiServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewFullScreenActivity.class).putExtra("Url", "https://h5.local/page.html");
        activity = Robolectric.buildActivity(WebViewFullScreenActivity.class, intent).setup().get();
        page = activity.nWebView.get();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Idles the main looper first because bridge answers are posted there; reading without idling
     * could return an earlier URL.
     */
    private String lastJs() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    @Test
    public void payAnswersThePageUnpaid() {
        page.pay("aliPay", "{\"order\":\"o1\"}");
        // The aliPay path answers the page with code 4004 and its message. The NEPAggregatePay
        // stub records the order payload it was given, unchanged.
        assertEquals("javascript:window.NCGJsBridge.onPay('{\"code\":4004,\"msg\":\"取消支付\"}')", lastJs());
        assertEquals("{\"order\":\"o1\"}", NEPAggregatePay.lastPayload);
    }

    @Test
    public void qqWalletsReturnLinkOpensTheResultScreenWhoseAnswerReachesThePage() {
        // The static flag on the stub makes QQ look installed; it is reset in finally so later
        // tests in the same JVM see it off again.
        OpenApiFactory.qqInstalled = true;
        try {
            page.pay("qqPay", "{\"appId\":\"a1\",\"tokenId\":\"t1\",\"nonce\":\"n1\",\"bargainorId\":\"b1\",\"sig\":\"s1\"}");
            shadowOf(Looper.getMainLooper()).idle();
            // The callback scheme handed to the wallet is "qwallet" followed by the configured app
            // id, and the return intent below is built with that same scheme.
            assertEquals("qwalletYOUR_QQ_APP_ID", OpenApiFactory.lastPay.callbackScheme);
            // the wallet comes back through its link with the cancelled payment
            Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("qwalletYOUR_QQ_APP_ID://pay")).putExtra("retCode", -1);
            // Resolving the return intent through the package manager proves the manifest routes
            // that scheme to QQPayResultActivity, not just that the class exists.
            ResolveInfo screen = activity.getPackageManager().resolveActivity(back, 0);
            assertEquals(QQPaymentImpl.QQPayResultActivity.class.getName(), screen.activityInfo.name);
            Robolectric.buildActivity(QQPaymentImpl.QQPayResultActivity.class, back).setup();
            // The expected text is built from FAIL_CANCEL's own code and description, so the check
            // is that retCode -1 is mapped to the cancel result.
            assertEquals("javascript:window.NCGJsBridge.onPay('{\"code\":" + QQPaymentImpl.PayCode.FAIL_CANCEL.getPayCode() + ",\"msg\":\""
                    + QQPaymentImpl.PayCode.FAIL_CANCEL.getPayDesc() + "\"}')", lastJs());
        } finally {
            OpenApiFactory.qqInstalled = false;
        }
    }

    @Test
    public void shareThroughTheChannelListAnswersThePage() {
        page.share("{\"channel\":[\"CGCopy\"],\"title\":\"T\",\"url\":\"https://x.example/p\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The share call shows a list dialog of the requested channels; with only CGCopy listed,
        // item 0 is that channel.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(lastJs().startsWith("javascript:window.NCGJsBridge.onShare('{"));
        assertTrue(lastJs().contains("\"result\":\"OK\"") && lastJs().contains("\"channel\":\"CGCopy\""));
    }

    @Test
    public void busMessageReachesTheBizSdkAndItsAnswerComesBack() {
        // Called before the bus message for its effect on the manager. The getUrsPid request is
        // then answered as onUrsPid with code 1 and empty data.
        ServiceLocator.get(MiniPlatformManager.class).getActivityDelegate(activity);
        page.bus("{\"m\":\"getUrsPid\"}");
        assertEquals("javascript:window.NCGJsBridge.onBusiness('{\"m\":\"onUrsPid\",\"code\":1,\"data\":\"\"}')", lastJs());
    }

    @Test
    public void upgradeCheckAnswersThePageAndOpensTheUpgradeScreen() throws Exception {
        // Installs the stub routes the upgrade check reads, so message 285 finds an upgrade and
        // also starts UpgradeActivity.
        EnhanceRoutes.install(api, 1024, false);
        page.message("285", "{\"channel\":\"test\"}");
        // Polled with await because the answer only arrives after a network round trip to the stub
        // server.
        await(() -> lastJs().startsWith("javascript:window.NCGJsBridge.onMessage('onAppUpgrade', "));
        assertTrue(lastJs().contains("\"has_upgrade\":true"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void screenshotIsPostedToThePagesUploadUrl() throws Exception {
        api.route("/page/shot", (call, server) -> ApiServer.Reply.ok(new JsonObject()));
        page.message("295", "{\"url\":\"" + api.baseUrl() + "/page/shot\",\"game_code\":\"g1\"}");
        // Waits until the helper exists and its upload task has status 200, which is what the stub
        // route returns.
        await(() -> page.screenshotHelper != null && page.screenshotHelper.uploadTask.status == 200);
        ApiServer.Call call = api.callsTo("/page/shot").get(0);
        assertEquals("POST", call.method);
        // The game_code from the message JSON travels as a query parameter, while the body carries
        // the image, recognised by the PNG marker in its header.
        assertEquals("game_code=g1", call.query);
        assertTrue(call.body.contains("PNG"));
    }

    @Test
    public void recordingUploadSendsThePickedImageAndThePageGetsItsUrl() throws Exception {
        page.message("291", "");
        shadowOf(Looper.getMainLooper()).idle();
        File image = File.createTempFile("clip", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // The picker's result is delivered straight to the activity with the request code it
        // expects, carrying an ImageInfo for a three-byte temp file.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("SELECTED_IMAGE_ITEM", new ImageInfo(image.getPath())));
        await(() -> lastJs().startsWith("javascript:window.NCGJsBridge.onMessage('cg_upload_image', "));
        // The page receives the uploaded image's URL, which ends with /images/ plus the temp
        // file's name, after exactly one upload request.
        assertTrue(lastJs().endsWith("/images/" + image.getName() + "')"));
        assertEquals(1, api.callsTo("/api/v2/upload_image").size());
    }
}
