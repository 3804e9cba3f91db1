package app.gaming.session.launcher;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.log.Logger;
import app.core.network.NetworkMonitor2;
import app.speedtest.BandwidthCallback;
import app.util.BackgroundTask;

/**
 * Handles the outcome of a bandwidth test during game launch and settles the launch task with it.
 * A successful result is recorded on the launcher and in LauncherPrefs. The pass or fail decision
 * then reads the launcher's currentSpeed, so a failed test is judged by whatever speed an earlier
 * test left there.
 */
public class BandwidthDetectListener implements BandwidthCallback {

    public final BackgroundTask callback;

    public final GameLauncher.DefaultLauncher resultHandler;

    public final boolean needsRetry;

    public BandwidthDetectListener(GameLauncher.DefaultLauncher resultHandler, final boolean needsRetry, final BackgroundTask callback) {
        this.resultHandler = resultHandler;
        this.needsRetry = needsRetry;
        this.callback = callback;
    }

    @Override
    public void onDetected(final String url, final long bps, final Exception error) {
        // Runs on success and on error alike, so network changes are watched from here on.
        resultHandler.reTestIfNetworkChanged = false;
        resultHandler.registerNetworkListener();
        if (!TextUtils.isEmpty(url) && error == null) {
            Logger.info("GameLauncher", "detectBandWidth, url: " + url + ", bps: " + bps);
            resultHandler.lastValidBps = bps;
            final NetworkInfo info = NetworkMonitor2.instance.getActiveNetworkInfo();
            // bps is stored divided by eight, so 8,000,000 becomes 1,000,000. The network label
            // takes the form type[subtype], with empty parts for null names, and is an empty
            // string when there is no active network.
            LauncherPrefs.prefs.edit()
                .putLong("bandwidth", bps / 8)
                .putLong("test_time", System.currentTimeMillis())
                .putString("network", info != null ? String.format("%s[%s]",
                    new Object[]{info.getTypeName() != null ?
                        info.getTypeName() : "",
                        info.getSubtypeName() != null ?
                            info.getSubtypeName() : ""}) : "")
                .apply();
            resultHandler.setSpeed(needsRetry);
            LauncherPrefs.saveSpeed(resultHandler.currentSpeed);
        }

        if (resultHandler.currentSpeed != null
            && (resultHandler.currentSpeed.isNetworkQualitySupportGaming()
            || resultHandler.currentSpeed.minBandwidthLimitSwitch)) {
            callback.resolve(null);
        } else {
            // Also reached when currentSpeed is null.
            callback.reject(new BandwidthTestFailure(false, bps));
        }
    }
}
