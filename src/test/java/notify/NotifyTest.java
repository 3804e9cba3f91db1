/*
 * Drives MobileNotifyView inside a RecordingSession.Screen activity by feeding it ErrorData codes,
 * then checks which quit dialog text appears, what its buttons do and whether the screen finishes.
 * setUp starts an ApiServer, builds a RecordingSession with a fixed resolution handler, assigns it
 * to the Screen's static next field, then builds the activity and attaches the view to its game
 * container. Every code goes through error(), which delivers it and drains the main looper before
 * any assertion runs. The session's calls list is shared with later tests, which count restarts
 * and read pointer commands; other tests drive the weak-net banner and the image upload directly.
 */
package notify;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.view.notify.MobileNotifyView;
import com.netease.android.cloudgame.gaming.ws.data.ErrorData;
import com.netease.android.cloudgame.plugin.export.data.ImageInfo;
import com.netease.android.cloudgame.web.LandscapeWebViewActivity;
import com.netease.android.cloudgame.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.gaming.RtcReporter;
import app.gaming.ResolutionHandler;
import app.gaming.web.TouchResizeListener;
import gaming.ui.WeakNetView;
import image.upload.ImageUploader;
import menus2.RecordingSession;

/** In-game notices over a running game: quit codes, reconnect limit, weak-net banner, image upload, touch panel. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private ApiServer api;
    private RecordingSession session;
    private RecordingSession.Screen screen;
    private MobileNotifyView view;

    @Before
    public void setUp() {
        api = ApiServer.start();
        // The player's requests carry the token the stand-in's login gave out.
        com.netease.android.cloudgame.network.SimpleHttp.get().headers = java.util.Collections.singletonMap("Authorization", "Bearer t_1");
        // Anonymous subclass that returns one DefaultResolutionHandler, created with the session,
        // from every getResolution call.
        session = new RecordingSession() {
            final ResolutionHandler resolution = new ResolutionHandler.DefaultResolutionHandler();

            @Override
            public ResolutionHandler getResolution() {
                return resolution;
            }
        };
        session.request.gameCode = "phone_game";
        // Assigned before the Screen is built on the next line, so the new activity can reach this
        // session through the static field.
        RecordingSession.Screen.next = session;
        screen = Robolectric.buildActivity(RecordingSession.Screen.class).setup().get();
        view = new MobileNotifyView(screen, null);
        screen.game.addView(view);
        // Runs the main-looper work queued while attaching the view, so every test starts from a
        // settled layout.
        idle();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private void idle() {
        // Robolectric runs posted main-thread work only when the looper is idled, so each helper
        // that changes the UI calls this before tests assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void error(int code) {
        // Only the code changes between tests; the constructor argument stays the same.
        ErrorData data = new ErrorData("1");
        data.code = code;
        view.on(data);
        idle();
    }

    private String dialogText() {
        // Joins the message, title and no-title message views, because a code may fill any one of
        // them; callers use contains, so the text matches whichever slot holds it.
        return ((TextView) view.findViewById(R.id.gaming_view_quit_message)).getText().toString()
                + ((TextView) view.findViewById(R.id.gaming_view_quit_title)).getText()
                + ((TextView) view.findViewById(R.id.gaming_view_quit_no_title_message)).getText();
    }

    @Test
    public void timeoutCodeShowsQuitDialogWhoseButtonLeavesTheGame() {
        error(403);
        assertTrue(view.quitView.isShowing());
        assertTrue(dialogText().contains(screen.getString(R.string.gaming_quit_reason_timeout)));
        view.findViewById(R.id.gaming_view_quit_sure).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void switchedDeviceAndRoomClosedCodes() {
        // 2001 shows the switch reason, while 2009 finishes the screen at once, with no button
        // click.
        error(2001);
        assertTrue(dialogText().contains(screen.getString(R.string.gaming_quit_reason_switch)));
        error(2009);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noTimeCodeOpensRechargeWhenTimeIsSold() throws Exception {
        // Serves one recharge item, so the confirm button on the 1208 dialog leads to a
        // RechargeDialog rather than to the download prompt.
        api.settings.put("recharges", com.google.gson.JsonParser.parseString(
                "{\"m_pay\": [{\"id\": \"h1\", \"name\": \"One hour\", \"price\": \"6\", \"micro_goods_type\": 0, \"duration\": 1}]}").getAsJsonObject());
        error(1208);
        assertTrue(dialogText().contains(screen.getString(R.string.gaming_continue_game_no_time)));
        view.findViewById(R.id.gaming_view_quit_sure).performClick();
        idle();
        android.app.Dialog recharge = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(recharge instanceof com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog);
        // its agreement link opens the web page screen in landscape
        await(() -> recharge.findViewById(R.id.vip_agreement_tv) != null);
        recharge.findViewById(R.id.vip_agreement_tv).performClick();
        // The click only records the started intent; the test builds the web page activity from
        // that intent itself to check its URL and its landscape orientation.
        Intent link = shadowOf(screen).getNextStartedActivity();
        LandscapeWebViewActivity page = Robolectric.buildActivity(LandscapeWebViewActivity.class, link).setup().get();
        assertEquals(screen.getString(R.string.config_cloud_agreement), shadowOf(page.nWebView.getWebView()).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getPackageManager().getActivityInfo(page.getComponentName(), 0).screenOrientation);
    }

    @Test
    public void noTimeCodeWithoutTimeSalesOffersTheDownloadThenQuits() {
        // With micro configs off, confirming on 1208 leads to the download prompt. The finally
        // block sets the flag back, because MiniConfig.INSTANCE is shared by every later test.
        com.netease.android.cloudgame.config.MiniConfig.INSTANCE.setHasMicroConfigs(false);
        try {
            error(1208);
            view.findViewById(R.id.gaming_view_quit_sure).performClick();
            idle();
            assertTrue(dialogText().contains(screen.getString(R.string.gaming_download_dialog_prompt)));
            view.findViewById(R.id.gaming_view_quit_cancel).performClick();
            idle();
            assertTrue(screen.isFinishing());
        } finally {
            com.netease.android.cloudgame.config.MiniConfig.INSTANCE.setHasMicroConfigs(true);
        }
    }

    /**
     * Subscribes to "pay" events on the shared bus and records each event's from value, then
     * unregisters in finally so a failed assertion leaves no subscriber behind. The list that is
     * returned lets the caller check that exactly one pay entry fired.
     */
    private java.util.List<String> payEntryAfterSure(int code, String text) {
        java.util.List<String> froms = new java.util.ArrayList<>();
        Object recorder = new Object() {
            @app.event.Subscribe("pay")
            public void on(gaming.ui.PayTrackEvent e) {
                froms.add(e.from);
            }
        };
        app.event.EventBusHolder.bus.register(recorder);
        try {
            error(code);
            assertTrue(dialogText().contains(text));
            view.findViewById(R.id.gaming_view_quit_sure).performClick();
            idle();
        } finally {
            app.event.EventBusHolder.bus.unregister(recorder);
        }
        // Checked after unregistering: the confirm click both reports the pay entry and finishes
        // the screen.
        assertTrue(screen.isFinishing());
        return froms;
    }

    @Test
    public void expiredMembershipCodeOffersRenewal() {
        assertEquals(java.util.Collections.singletonList("mobile_vipend"), payEntryAfterSure(2005, "已过期7天以上"));
    }

    @Test
    public void expiredTrialCodeOffersMembership() {
        assertEquals(java.util.Collections.singletonList("mobile_freelose"), payEntryAfterSure(2006, "体验资格已到期"));
    }

    @Test
    public void roomClosedForOtherGameCodeQuitsOnConfirm() {
        error(2008);
        assertTrue(dialogText().contains(screen.getString(R.string.gaming_play_other_game_while_room_close)));
        view.findViewById(R.id.gaming_view_quit_sure).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reconnectsThreeTimesThenQuitsWith1501() {
        // Each of the first three 1512 codes restarts the session, adding one "start" to calls and
        // showing no dialog.
        for (int i = 0; i < 3; i++) {
            error(1512);
        }
        assertEquals(3, session.calls.stream().filter("start"::equals).count());
        // quitView can still be null here if no dialog was ever created.
        assertTrue(view.quitView == null || !view.quitView.isShowing());
        // The fourth 1512 goes past the limit: the start count stays at 3, and the dialog shows
        // 1501 instead.
        error(1512);
        assertEquals(3, session.calls.stream().filter("start"::equals).count());
        assertTrue(view.quitView.isShowing());
        assertTrue(dialogText().contains("1501"));
    }

    @Test
    public void idleCodeShowsIdleTipOnceTheSessionRuns() {
        error(1002);
        assertTrue(dialogText().contains(screen.getString(R.string.gaming_idle_quit_game_tip)));
    }

    @Test
    public void weakNetBannerShowsOnHighDelayThenHides() {
        WeakNetView banner = new WeakNetView(screen, screen.game);
        RtcReporter.RtcSample sample = new RtcReporter.RtcSample(new RtcReporter());
        // A latency of 120 shows the banner; idling the looper for 5 seconds then runs its delayed
        // hide.
        sample.stats.latency = 120;
        banner.onSample(sample);
        assertEquals(View.VISIBLE, banner.container.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, banner.container.getVisibility());
    }

    @Test
    public void pickedImageReachesServerAndPanelShowsSuccess() throws Exception {
        File image = File.createTempFile("shot", ".png");
        // Three bytes are enough content; the temp file's name is what the upload URL must end
        // with.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Intent data = new Intent().putExtra("SELECTED_IMAGE_ITEM", new ImageInfo(image.getPath()));
        // Delivers a picked-image result as an OK result; the notify view's uploadHandler gets an
        // event whose url is filled in once the server answers.
        new ImageUploader().onResultReceived(10001, Activity.RESULT_OK, data);
        await(() -> view.uploadHandler != null && view.uploadHandler.currentEvent != null
                && view.uploadHandler.currentEvent.url != null);
        assertTrue(view.uploadHandler.currentEvent.url.endsWith("/images/" + image.getName()));
        assertEquals(1, api.callsTo("/api/v2/upload_image").size());
        assertEquals("上传成功", view.uploadHandler.titleView.getText().toString());
    }

    @Test
    public void panelTouchIsSentAsPointerCommands() {
        FrameLayout host = new FrameLayout(screen);
        // The listener is attached to host and sends to the session; the test keeps no reference
        // to it.
        new TouchResizeListener(host, session);
        long t = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        host.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 20, 0));
        // A down and an up at (10, 20) become two input commands whose first number tells the
        // actions apart: 1 for down and 3 for up.
        assertTrue(session.calls.contains("input [1, 10, 20, 0]"));
        assertTrue(session.calls.contains("input [3, 10, 20, 0]"));
    }
}
