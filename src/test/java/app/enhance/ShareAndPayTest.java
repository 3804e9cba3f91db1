/*
 * Robolectric tests of the share and pay managers through EnhanceSdk. A shared listener collects
 * each share result; the copy test picks the first entry of the share dialog and checks the
 * clipboard and an OK result, the failure test feeds an incomplete request and two direct channels
 * whose apps are absent, and the pay test collects the code each payment type answers.
 */
package app.enhance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.netease.android.cloudgame.enhance.share.ShareStruct;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.EnhanceSdk;

@RunWith(RobolectricTestRunner.class)
public class ShareAndPayTest {
    private final List<ShareStruct.ShareResult> results = new ArrayList<>();
    /**
     * onError records nothing, so only onResult calls are counted in results.
     */
    private final ShareStruct.ShareListener listener = new ShareStruct.ShareListener() {
        public void onResult(ShareStruct.ShareResult result) {
            results.add(result);
        }

        public void onError(String err) {
        }
    };

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void copyLinkFromTheChannelList() {
        Activity activity = activity();
        EnhanceSdk.getShareManager().share(activity,
                "{\"channel\":[\"CGCopy\"],\"title\":\"T\",\"url\":\"https://x.example/p\"}", listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        org.robolectric.Shadows.shadowOf(dialog).clickOnItem(0);
        // Running the main looper lets the item click finish before the clipboard is read.
        ShadowLooper.idleMainLooper();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the end of the clip is checked, so any text before the title and URL is allowed.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().endsWith("T\nhttps://x.example/p"));
        assertEquals("OK", results.get(0).result);
        assertEquals("CGCopy", results.get(0).channel);
    }

    @Test
    public void invalidRequestAndMissingAppsFail() {
        Activity activity = activity();
        // A request with a channel but no title or URL answers error at once.
        EnhanceSdk.getShareManager().share(activity, "{\"channel\":[\"CGCopy\"]}", listener);
        assertEquals("error", results.get(0).result);

        EnhanceSdk.getShareManager().share(activity,
                "{\"direct_channel\":\"WXSession\",\"title\":\"T\",\"url\":\"https://x.example\"}", listener);
        // The direct channel whose app is absent leaves no current channel.
        assertEquals(null, EnhanceSdk.shareManager.currentChannel);

        EnhanceSdk.getShareManager().share(activity,
                "{\"direct_channel\":\"DouYin\",\"type\":2,\"poster\":\"https://x.example/a.png\"}", listener);
        assertEquals("Douyin is not installed", ShadowToast.getTextOfLatestToast());
        // Only the first request produced a result; both direct channels failed without calling
        // the listener.
        assertEquals(1, results.size());
    }

    @Test
    public void payAnswersUnpaidToTheCaller() {
        Activity activity = activity();
        List<Integer> codes = new ArrayList<>();
        EnhanceSdk.createPayManager().pay(activity, "aliPay", "{\"order\":1}", (code, desc) -> codes.add(code));
        EnhanceSdk.createPayManager().pay(activity, "qqPay", "{\"appId\":\"a\",\"tokenId\":\"t\",\"nonce\":\"n\",\"bargainorId\":\"b\",\"sig\":\"s\"}", (code, desc) -> codes.add(code));
        EnhanceSdk.createPayManager().pay(activity, "qqPay", "not json", (code, desc) -> codes.add(code));
        EnhanceSdk.createPayManager().pay(activity, "cardPay", "{}", (code, desc) -> codes.add(code));
        // Codes arrive synchronously and in call order, one per payment, the malformed JSON and
        // the unknown type included.
        assertEquals(List.of(4004, 5001, 4001, 4003), codes);
    }
}
