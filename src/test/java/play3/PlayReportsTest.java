/*
 * Exercises the in-game reporting and helper paths. RtcReporter turns two NetStat samples into a
 * stats report and posts pending reports to the API server. MobileDownloader copies a screenshot,
 * CGRtcConfig pushes saved bitrates into RenderManager, the reporter's netPoorMonitor raises a
 * weak-network tip, and RestartGameUtil runs the restart dialog's confirm path. Asynchronous
 * results are polled with the local await, which runs the main looper between checks. Event
 * results are caught by small subscribers on EventBusHolder.bus, each unregistered before its test
 * ends so later tests do not receive events.
 */
package play3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.core.CGRtcConfig;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.download.MobileDownloader;
import com.netease.android.cloudgame.gaming.view.notify.CenterToastHandler;
import com.netease.android.cloudgame.stub.ApiServer;

import app.EnhanceSdk;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.RestartGameUtil;
import app.gaming.RtcReporter;
import app.settings.ConfigFlags;
import app.settings.MiniConfig2;
import app.webrtc.client.RenderManager;
import app.webrtc.client.net.NetStat;
import gaming.ui.QuitDialogView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayReportsTest {

    /**
     * Polls for up to 5000 ms, draining the main looper and sleeping 20 ms between checks. On
     * timeout it returns without failing, so the assertion that follows reports the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Only time, lost, received and bytes vary; every sample is connected with a 1280x720 frame,
     * which is where the report's video_res comes from.
     */
    private static NetStat stat(long timeMs, long lost, long received, long bytes) {
        return NetStat.parse("{\"connected\":true,\"timestampMs\":" + timeMs + ",\"packetsLost\":" + lost
                + ",\"packetsReceived\":" + received + ",\"bytesReceived\":" + bytes + ",\"frameWidth\":1280,\"frameHeight\":720}");
    }

    @Test
    public void streamStatsReachTheStatsServer() throws Exception {
        ApiServer server = ApiServer.start();
        ((ReporterImpl) EnhanceSdk.getReporter()).start();
        RtcReporter reporter = new RtcReporter();
        RuntimeRequest request = new RuntimeRequest();
        request.gameCode = "g1";
        // The first sample is at 1000 ms with 0 lost, 100 received and 0 bytes.
        RtcReporter.RtcSample first = new RtcReporter.RtcSample(reporter);
        first.setStats(stat(1000, 0, 100, 0));
        // The second sample is 2000 ms later, with 5 lost, 195 received and 2621440 bytes.
        RtcReporter.RtcSample second = new RtcReporter.RtcSample(reporter);
        second.setStats(stat(3000, 5, 195, 2621440));
        // The report is built from the second sample against the first as its predecessor; the
        // test expects 5 lost packets and a bitrate of 10.0 for that 2000 ms gap.
        JSONObject report = second.buildReport(request, first);
        assertEquals(5, report.getLong("packet_loss"));
        assertEquals(10.0, report.getDouble("bitrate"), 0.001);
        // A second without any frame counts as one big lag in the next report.
        app.gaming.LagStatsMonitor monitor = new app.gaming.LagStatsMonitor();
        monitor.renderReporter = reporter;
        monitor.flush();

        // The report is queued by hand, so the flush has exactly one item to post.
        reporter.pendingReports.put(report);
        reporter.flushReports();
        await(() -> !server.callsTo("/api/v2/stats/real_gaming").isEmpty());
        // The body is a JSON array of reports; game_code comes from the request, and video_res
        // from the frame size.
        JSONArray sent = new JSONArray(server.callsTo("/api/v2/stats/real_gaming").get(0).body);
        assertEquals("g1", sent.getJSONObject(0).getString("game_code"));
        assertEquals("1280x720", sent.getJSONObject(0).getString("video_res"));
        // A successful post empties the queue.
        assertEquals(0, reporter.pendingReports.length());
    }

    @Test
    public void invalidStatsBuildNoReport() {
        RtcReporter reporter = new RtcReporter();
        RtcReporter.RtcSample sample = new RtcReporter.RtcSample(reporter);
        sample.setStats(NetStat.parse("null"));
        // NetStat parsed from "null" is not valid, so no report is built, even with the sample as
        // its own predecessor.
        assertEquals(null, sample.buildReport(new RuntimeRequest(), sample));
    }

    @Test
    public void screenshotIsSaved() throws Exception {
        Context context = RuntimeEnvironmentHolder.app();
        // A three-byte file is used, so a complete copy can be recognised by its length alone.
        File shot = new File(context.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        MobileDownloader downloader = new MobileDownloader(context);
        downloader.downloadPicImpl(shot.getPath(), "g1");
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The copy is written on a worker: wait until it is whole.
        await(() -> dir.list() != null && dir.list().length > 0 && dir.listFiles()[0].length() == 3);
        // The saved name begins with the game code and an underscore.
        assertTrue(dir.listFiles()[0].getName().startsWith("g1_"));
    }

    @Test
    public void rtcConfigAppliesDeviceBitrates() {
        // bitrate_array holds min, start and max, in that order, comma-separated.
        CGApp.getContext().getSharedPreferences("cg_setting_gaming_rtc_android", Context.MODE_PRIVATE).edit()
                .putString("bitrate_array", "500000,4000000,8000000").commit();
        CGRtcConfig.INSTANCE.configRtcApi();
        assertEquals(500000, RenderManager.instance().minBitrate);
        assertEquals(4000000, RenderManager.instance().startBitrate);
        assertEquals(8000000, RenderManager.instance().maxBitrate);
        // configRtcApi also installs CGRtcConfig itself as RenderManager's rtcLogger, and this is
        // checked by identity.
        assertTrue(RenderManager.instance().rtcLogger == CGRtcConfig.INSTANCE);
    }

    /**
     * Collects the message of every CenterToastEvent posted on the "tip" topic.
     */
    public static class Tips {
        final java.util.List<CharSequence> shown = new java.util.ArrayList<>();

        @Subscribe("tip")
        public void on(CenterToastHandler.CenterToastEvent tip) {
            shown.add(tip.message);
        }
    }

    @Test
    public void weakWifiAfterLongPlayTipsTheFullSpeedDownloadOnce() {
        Context app = RuntimeEnvironmentHolder.app();
        // Turns on the download switch and sets the full-speed entry and the package the tip is
        // about.
        MiniConfig2.INSTANCE.putString2("mini", "download_office_switch", "true");
        MiniConfig2.INSTANCE.putString2("mini", "full_speed_download_android", "0");
        MiniConfig2.INSTANCE.putString2("mini", "apk_package", "com.example.fullgame");
        ConfigFlags.setPrefs(app.getSharedPreferences("cg_mini_local", Context.MODE_PRIVATE));
        // Records 600 s of total play time in the local prefs that ConfigFlags reads.
        ConfigFlags.getPrefs().edit().putInt("total_play_time_sec", 600).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow leaves the type name unset, so "WIFI" is written through reflection for code
        // that checks the name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        Tips tips = new Tips();
        EventBusHolder.bus.register(tips);
        // Five slow samples in a row on the Wi-Fi, twice over, after the one that finds the play time long enough.
        RtcReporter reporter = new RtcReporter();
        for (int i = 0; i < 11; i++) {
            RtcReporter.RtcSample sample = new RtcReporter.RtcSample(reporter);
            sample.stats.valid = true;
            sample.stats.latency = 80;
            reporter.netPoorMonitor.checkWeakNet(sample);
        }
        EventBusHolder.bus.unregister(tips);
        // Two slow runs still give exactly one tip, with the full-speed download text.
        assertEquals(java.util.List.of(app.getString(R.string.general_full_speed_info_when_bad_network)), tips.shown);
    }

    /**
     * Keeps the last QuitItem posted on "quit"; its sureListener is the dialog's confirm action.
     */
    public static class QuitItems {
        QuitDialogView.QuitItem item;

        @Subscribe("quit")
        public void on(QuitDialogView.QuitItem item) {
            this.item = item;
        }
    }

    @Test
    public void restartAsksThenCallsServerAndCoolsDown() throws Exception {
        ApiServer server = ApiServer.start();
        // A last restart time of 0 starts the test outside any cooldown.
        RestartGameUtil.INSTANCE.setLastRestartTime(0);
        QuitItems items = new QuitItems();
        EventBusHolder.bus.register(items);
        boolean[] confirmed = {false};
        RestartGameUtil.INSTANCE.showRestartDialog(() -> {
            confirmed[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        // The QuitItem is posted only once the main looper runs, so items.item is null before this
        // line.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking confirm runs the callback passed to showRestartDialog, and also makes the
        // restart call to the server.
        items.item.sureListener.onClick(null);
        assertTrue(confirmed[0]);
        // isRestartAllowed turns false once the restart is recorded, which is the cooldown the
        // final assertions check.
        await(() -> !RestartGameUtil.INSTANCE.isRestartAllowed());
        assertFalse(server.callsTo("/api/v2/restart_game/wjdlglr_minimkt").isEmpty());
        assertFalse(RestartGameUtil.INSTANCE.isRestartAllowed());
        EventBusHolder.bus.unregister(items);
    }

    /**
     * Gives the tests the Robolectric application as a Context.
     */
    static final class RuntimeEnvironmentHolder {
        static Context app() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }
}
