/*
 * Checks the app's web view wrapper in a plain activity: how a bridge call is written as a
 * javascript: URL, URL interception through a delegate, the answer to a page asking for the camera
 * and microphone, and a loading overlay shown and hidden in a layout.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import app.gaming.web.LoadingOverlay;
import app.gaming.web.NoOpWebListener;
import com.netease.android.cloudgame.web.WebViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    @Test
    public void bridgeCallReachesThePageAndUrlFilterIntercepts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewEx web = new WebViewEx(activity);
        activity.setContentView(web);
        // The single quote in the argument must come out escaped as \' inside the quoted
        // JavaScript string.
        web.callJsBridgeTwoArgs("onMessage", "cg_keyboard_show", "it's");
        assertEquals("javascript:window.NCGJsBridge.onMessage('cg_keyboard_show', 'it\\'s')",
                shadowOf(web).getLastLoadedUrl());
        web.setDelegate(new NoOpWebListener() {
            @Override
            public boolean interceptUrl(String url) {
                return url.contains("run.html");
            }
        });
        // Interception is asked of the delegate manager, which defers to the delegate set just
        // above.
        assertTrue(web.delegateManager.shouldInterceptUrl("https://h5.local/run.html?code=g1"));
    }

    @Test
    public void aPageAskingForTheCameraAndMicrophoneGetsNeither() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewEx web = new WebViewEx(activity);
        java.util.List<String> answers = new java.util.ArrayList<>();
        // A page asks for both video and audio capture; the answers list records each grant or
        // deny that follows.
        shadowOf(web).getWebChromeClient().onPermissionRequest(new android.webkit.PermissionRequest() {
            @Override public android.net.Uri getOrigin() { return android.net.Uri.parse("https://any.page"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            @Override public void grant(String[] resources) { answers.add("granted"); }
            @Override public void deny() { answers.add("denied"); }
        });
        // Idled before checking, in case the answer is posted to the main looper instead of given
        // during the call.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Exactly one answer, a deny, with no partial grant.
        assertEquals(java.util.List.of("denied"), answers);
    }

    @Test
    public void loadingOverlayShowsThenHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout shell = new FrameLayout(activity);
        LoadingOverlay overlay = new LoadingOverlay();
        overlay.showLoading(shell, true);
        assertEquals(View.VISIBLE, overlay.loadingView.getVisibility());
        // The same overlay and layout are used for both calls, so hiding acts on the view that
        // showing made visible.
        overlay.showLoading(shell, false);
        assertEquals(View.GONE, overlay.loadingView.getVisibility());
    }
}
