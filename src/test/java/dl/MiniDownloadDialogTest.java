/*
 * Tests the dialogs that offer and download the full game's APK, using an ApiServer that serves
 * 4,000,000 generated bytes under /downloads/game.apk. setUp deletes the file MiniDownload.ApiImpl
 * writes to. It also stores the package name, URL and lowercase MD5 hex of those bytes in
 * MiniConfig2, where the launcher and dialogs read them. The tests assert on the Range headers the
 * server logged and compare the file on disk with the generated bytes. The local await pumps the
 * main looper while downloads run off it.
 */
package dl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.gaming.view.dialog.BadNetworkDownloadDialog;
import com.netease.android.cloudgame.gaming.view.dialog.FullSpeedDownloadDialog;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.android.cloudgame.stub.DownloadRoutes;
import com.netease.android.cloudgame.stub.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.core.ServiceLocator;
import app.gaming.download.DownloadData;
import app.gaming.download.MiniDownload;
import app.core.common.model.MobileGameInfo;
import app.mini.MiniGameRunner;
import app.mini.ui.MiniDownloadCallback;
import app.mini.MiniPlatformManager;
import app.push.PushSettings;
import app.settings.MiniConfig2;

/** The full game's APK offered by the download dialogs, fetched from the stand-in server with resume. */
@RunWith(RobolectricTestRunner.class)
public class MiniDownloadDialogTest {
    private ApiServer api;
    private Activity activity;
    private byte[] apk;
    private String url;

    @Before
    public void setUp() throws Exception {
        api = ApiServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same bytes are what the server is expected to serve, so the final file can be
        // compared with apk byte for byte.
        apk = DownloadRoutes.content("game.apk", 4_000_000);
        url = api.baseUrl() + "/downloads/game.apk?size=" + apk.length;
        // Each test starts with no file on disk, so a leftover partial file cannot add a Range
        // header to a test's first request.
        new MiniDownload.ApiImpl().getFile().delete();
        MiniConfig2.INSTANCE.putString2("mini", "apk_package", "com.example.fullgame");
        MiniConfig2.INSTANCE.putString2("mini", "apk_game_office_url", url);
        // "%032x" over a positive BigInteger pads the digest to 32 hex digits. A digest whose
        // first byte is 0x0a therefore gives "0a…" instead of dropping the leading zero.
        MiniConfig2.INSTANCE.putString2("mini", "apk_md5",
                String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Polls every 20 ms for at most 20 s (20_000_000_000 ns), idling the main looper on each round
     * so posted UI callbacks run. The final assert fails with "timed out" if the condition still
     * does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Every request the server logged for the APK path, in arrival order, so index 0 is the first
     * download and index 1 the second.
     */
    private List<ApiServer.Call> downloads() {
        return api.callsTo("/downloads/game.apk");
    }

    @Test
    public void failedSpeedTestOffersTheFullGameAndResumesItsDownload() throws Exception {
        PushServer push = PushServer.launch();
        try {
            // The proxy answers every String-returning method with "game-1" and every other method
            // with null.
            ServiceLocator.register(MiniPlatformManager.class, (MiniPlatformManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{MiniPlatformManager.class}, (p, m, a) -> m.getReturnType() == String.class ? "game-1" : null));
            // Signed in as the stand-in's account u1 (its token "t_1"), as the login leaves the requests.
            PushSettings.getInstance().prefs.edit().putString("UID", "u1").putString("TOKEN", "t_1").commit();
            // SimpleHttp picks up the headers built from the UID and TOKEN just committed, so its
            // requests carry account u1's token.
            SimpleHttp.get().headers = PushSettings.getInstance().getAuthHeaders();
            MiniGameRunner runner = ServiceLocator.getNamed("push", MiniGameRunner.class);
            runner.start();
            GameLauncher.DefaultLauncher launcher = (GameLauncher.DefaultLauncher) GameLauncher.instance;
            // GameLauncher.instance is shared across tests, so its status, measured speeds, media
            // servers and last bandwidth are reset to a first-launch state.
            launcher.status = GameLauncher.LauncherStatus.INIT;
            launcher.currentSpeed = launcher.mobileSpeed = launcher.pcSpeed = null;
            launcher.mediaServers = null;
            launcher.lastValidBps = 0;
            JsonObject s = new JsonObject();
            // A minimum bandwidth of 1,000,000,000,000 is above any speed the test can measure, so
            // the speed test fails and the launcher offers BadNetworkDownloadDialog.
            s.addProperty("min_bandwidth", 1_000_000_000_000L);
            api.settings.put("launch", s);
            // Both switches must be "true" for the failed speed test to lead to the download
            // offer.
            MiniConfig2.INSTANCE.putString2("mini", "download_office_switch", "true");
            MiniConfig2.INSTANCE.putString2("mini", "speed_test_download_office_switch", "true");
            // what an earlier, interrupted run left on disk
            File file = new MiniDownload.ApiImpl().getFile();
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Exactly 1,000,000 bytes are on disk, so the expected resume header below is
                // "bytes=1000000-".
                out.write(apk, 0, 1_000_000);
            }

            launcher.launch(activity, "g1");
            await(() -> ShadowDialog.getLatestDialog() instanceof BadNetworkDownloadDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The right button switches to the install text only once the download has finished,
            // so this wait covers the whole transfer.
            await(() -> ((TextView) dialog.findViewById(R.id.right_btn)).getText().toString()
                    .equals(activity.getString(R.string.gaming_install_right_now)));

            assertEquals("bytes=1000000-", downloads().get(0).headers.get("Range").get(0));
            // The resumed bytes are appended after the existing million, and the file must equal
            // the full APK.
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            // The launch itself still ends in FAIL; the dialog is what remains for the user.
            assertEquals(GameLauncher.LauncherStatus.FAIL, launcher.status);
        } finally {
            // The runner and push server are stopped even when an assertion fails, so they do not
            // keep running into later tests.
            ServiceLocator.getNamed("push", MiniGameRunner.class).stop();
            push.stop();
        }
    }

    @Test
    public void fullSpeedDownloadPausedAndReopenedGoesOnFromWhereItStopped() throws Exception {
        MiniDownload.ApiImpl download = new MiniDownload.ApiImpl();
        DownloadData data = new DownloadData("com.example.fullgame", url, MiniConfig2.INSTANCE.getString("mini", "apk_md5", ""));
        FullSpeedDownloadDialog first = new FullSpeedDownloadDialog(activity, (byte) 1, 0, 0, download, data, null);
        // The latch is set on DownloadRoutes.hold while the first dialog starts and the download
        // is paused. It is then released and cleared, so the second download's request does not
        // wait on it.
        DownloadRoutes.hold = new CountDownLatch(1);
        first.show();
        download.pause();
        DownloadRoutes.hold.countDown();
        DownloadRoutes.hold = null;
        await(() -> !first.isShowing());
        // The paused file must hold some bytes but not all of them; otherwise there would be
        // nothing to resume.
        long partial = download.getFileCurrentLength();
        assertTrue(partial > 0 && partial < apk.length);
        assertFalse(download.isFileAvailable());

        FullSpeedDownloadDialog second = new FullSpeedDownloadDialog(activity, (byte) 3, 0, 0, download, data, null);
        second.show();
        await(() -> !second.isShowing());

        assertTrue(download.isFileAvailable());
        // The second request starts at the stored length. If partial were 1,500,000 the header
        // would be "bytes=1500000-".
        assertEquals("bytes=" + partial + "-", downloads().get(1).headers.get("Range").get(0));
        assertArrayEquals(apk, Files.readAllBytes(download.getFile().toPath()));
    }

    @Test
    public void aCorruptDownloadFailsItsCheckAndRetryStartsOver() throws Exception {
        MiniDownload.ApiImpl download = new MiniDownload.ApiImpl();
        DownloadData bad = new DownloadData("com.example.fullgame", url, "00000000000000000000000000000000");
        FullSpeedDownloadDialog dialog = new FullSpeedDownloadDialog(activity, (byte) 1, 0, 0, download, bad, null);
        dialog.show();
        // The button turns into the retry text once the finished download fails its check.
        await(() -> activity.getString(R.string.general_full_speed_retry)
                .equals(((TextView) dialog.findViewById(R.id.exit_full_speed_download_btn1)).getText().toString()));
        assertFalse(download.isFileAvailable());

        dialog.findViewById(R.id.exit_full_speed_download_btn1).performClick();
        // The retry makes a second request, fails the same check, and shows the retry text again
        // with no file available.
        await(() -> downloads().size() == 2 && !download.isFileAvailable() && ((TextView) dialog.findViewById(R.id.exit_full_speed_download_btn1))
                .getText().toString().equals(activity.getString(R.string.general_full_speed_retry)));
        // The retry's request has no Range header, so it downloads from byte zero rather than
        // resuming the rejected file.
        assertTrue(downloads().get(1).headers.get("Range") == null);
    }

    @Test
    public void aDownloadedFullGameIsOfferedAtGameStartAndContinueGoesOn() throws Exception {
        MiniDownload.ApiImpl download = new MiniDownload.ApiImpl();
        // The APK is fetched straight through ApiImpl, so the later callback finds an available
        // file for the package.
        download.startDownload(activity, new DownloadData("com.example.fullgame", url, MiniConfig2.INSTANCE.getString("mini", "apk_md5", "")), false, true);
        await(download::isFileAvailable);
        // A one-element array lets the lambda record that the continuation ran.
        boolean[] continued = {false};
        MobileGameInfo info = new MobileGameInfo();
        info.packageName = "com.example.fullgame";

        // With a downloaded APK for the game's package, onSuccess shows a notice and holds back
        // the continuation until the user chooses.
        new MiniDownloadCallback<MobileGameInfo>(activity, () -> { continued[0] = true; return kotlin.Unit.INSTANCE; }).onSuccess(info);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("\u7acb\u5373\u5b89\u88c5", ((TextView) notice.findViewById(R.id.dialog_sure)).getText().toString());
        assertFalse(continued[0]);
        // The cancel button runs the held continuation.
        notice.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(continued[0]);
    }
}
