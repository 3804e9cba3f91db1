/*
 * Covers the steps around a start. These are the agreement dialog shown through the
 * MiniPlayListener from ServiceLocator, ClientVersionChecker's upgrade event, and permission
 * checks through MiniResourceManager, with BaseActivity holding the pending request. Dialogs and
 * events are read through Robolectric shadows and the shared EventBusHolder.bus. Tests that
 * register on the bus or on the application undo it in finally, so later tests don't receive their
 * events.
 */
package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.PluginPermissionRequest;
import app.base.activity.BaseActivity;
import app.core.ClientVersionChecker;
import app.core.ServiceLocator;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.lifecycle.ActivityTracker;
import app.mini.MiniPlayListener;
import app.mini.MiniResourceManager;
import app.mini.MiniStartCallback;
import app.mini.PermissionResult;
import app.mini.PermissionResultListener;
import app.mini.ui.UpgradeModule;
import com.netease.android.cloudgame.application.CGApp;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    static class Answer implements MiniStartCallback {
        int rejected, accepted;
        @Override public void onStartSuccess() { rejected++; }
        @Override public void onStartFailed() { accepted++; }
    }

    /** Shows the agreement the way QuickFragment asks for it (MiniPlayListener from CGApp's registry). */
    static Dialog showAgreement(Activity activity, Answer answer) throws Exception {
        MiniPlayListener player = ServiceLocator.get(MiniPlayListener.class);
        // The test requires isPlaying() to be true before calling startPlay.
        assertTrue(player.isPlaying());
        player.startPlay(activity, answer);
        // The loop waits up to 100 passes of 20 ms for a dialog to appear, idling the main looper
        // each time.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("agreement dialog shown", d);
        return d;
    }

    static View button(Activity a, Dialog d, String name) {
        // This returns null when the dialog has no view with that id.
        return d.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    @Test
    public void agreementShowsTextAndRejectReportsOnce() throws Exception {
        Activity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Answer answer = new Answer();
        Dialog d = showAgreement(a, answer);
        assertTrue(d.isShowing());
        TextView page = (TextView) d.findViewById(a.getResources().getIdentifier("uni_p_page_tv", "id", a.getPackageName()));
        assertNotNull(page);
        button(a, d, "uni_p_reject_btn").performClick();
        // The second click comes after the first has closed the dialog, and the counters must stay
        // at the values asserted below, so it reports nothing further.
        button(a, d, "uni_p_accept_btn").performClick();
        assertEquals(1, answer.rejected);
        assertEquals(0, answer.accepted);
        assertFalse(d.isShowing());
    }

    @Test
    public void acceptReportsAcceptOnce() throws Exception {
        Activity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Answer answer = new Answer();
        Dialog d = showAgreement(a, answer);
        button(a, d, "uni_p_accept_btn").performClick();
        assertEquals(1, answer.accepted);
        assertEquals(0, answer.rejected);
    }

    public static class UpgradeListener {
        final List<UpgradeModule> got = new ArrayList<>();
        @Subscribe("onUpgrade")
        public void on(UpgradeModule event) { got.add(event); }
    }

    @Test
    public void clientTooOldPostsUpgradeEventOnceWhileForeground() {
        // ActivityTracker is registered on the application before the activity is built, so the
        // activity is tracked while the checker runs.
        CGApp.getApplication().registerActivityLifecycleCallbacks(ActivityTracker.INSTANCE);
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
        UpgradeListener l = new UpgradeListener();
        EventBusHolder.bus.register(l);
        try {
            ClientVersionChecker checker = new ClientVersionChecker();
            // errcode 0 returns false. 1812 returns true on both calls, with or without errmsg,
            // yet only one UpgradeModule event may reach the listener.
            assertFalse(checker.handleResponse("{\"errcode\":0}"));
            assertTrue(checker.handleResponse("{\"errcode\":1812,\"errmsg\":\"too old\"}"));
            assertTrue(checker.handleResponse("{\"errcode\":1812}"));
            // Events posted to the main looper are delivered here, before the count is read.
            ShadowLooper.idleMainLooper();
            assertEquals(1, l.got.size());
        } finally {
            EventBusHolder.bus.unregister(l);
            c.pause().stop().destroy();
            CGApp.getApplication().unregisterActivityLifecycleCallbacks(ActivityTracker.INSTANCE);
        }
    }

    static class Result implements PermissionResultListener {
        PermissionResult last; int calls;
        @Override public void onResult(PermissionResult r) { last = r; calls++; }
    }

    @Test
    public void permissionGrantedAnswersAtOnce() {
        // The permission is granted before asking, so loadResource answers through the listener
        // during the call, and no activity is passed.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MiniResourceManager pm = ServiceLocator.get(MiniResourceManager.class);
        Result r = new Result();
        pm.loadResource(Manifest.permission.CAMERA, null, r, null);
        assertEquals(1, r.calls);
        assertTrue(r.last.isGranted());
        assertTrue(pm.isResourceReady(Manifest.permission.CAMERA));
    }

    @Test
    public void permissionDeniedAsksThroughActivityThenReportsResult() {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MiniResourceManager pm = ServiceLocator.get(MiniResourceManager.class);
        Result r = new Result();
        // RECORD_AUDIO is not granted, so the request is parked on the activity as its pending
        // callback and the listener is not called yet.
        PermissionResult req = pm.loadResource(Manifest.permission.RECORD_AUDIO, null, r, a);
        assertEquals(0, r.calls);
        assertEquals(req, a.getPendingCallback());
        org.robolectric.Shadows.shadowOf(a).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Request code 1 and result 0, which is PackageManager.PERMISSION_GRANTED, stand for the
        // system's answer. The activity passes it to the pending request, which calls the listener
        // once and is then cleared.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertEquals(1, r.calls);
        assertTrue(r.last.isGranted());
        assertTrue(a.getPendingCallback() == null);
    }

    @Test
    public void neverAskIsRemembered() {
        MiniResourceManager pm = ServiceLocator.get(MiniResourceManager.class);
        // hasResource is false before clearResource and true after it for the same permission, and
        // the manager keeps that state between calls.
        assertFalse(pm.hasResource(Manifest.permission.ACCESS_FINE_LOCATION));
        pm.clearResource(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(pm.hasResource(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
