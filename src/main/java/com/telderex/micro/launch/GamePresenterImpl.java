/*
 * Drives one game screen from config to running session. The constructor registers with the
 * fragment, attachHost must run next to supply the activity and upgrade manager, and only then may
 * onViewCreated be called. The first onViewCreated loads the config, and applyConfig chooses
 * between a forced upgrade and a normal start; later calls reuse the stored config and start the
 * session again. Session, download and unpack results arrive asynchronously and are dropped once
 * released is set. A finished download leads either to the APK tips on the view or to unpacking
 * the res pack through LocalGameInstaller.
 */
package com.telderex.micro.launch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.draletro.core.api.ILightPlay;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.OnPlayStatusListener;
import com.telderex.config.YiKeConfig;
import com.telderex.entity.TipsType;
import com.telderex.micro.R;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.dialog.ForceUpgradeDialog;
import com.telderex.micro.download.Downloader;
import com.telderex.micro.download.DownloaderManager;
import com.telderex.micro.game.GameHost;
import com.telderex.micro.game.GamePresenter;
import com.telderex.micro.install.LocalGameInstaller;
import com.telderex.micro.session.GameSession;
import com.telderex.micro.session.RenderSession;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.micro.tools.SystemUtils;
import com.telderex.micro.upgrade.VersionUpgradeManager;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKe;
import com.telderex.sdk.YiKeProperties;
import com.telderex.statistics.DownloadSpeedMonitor;
import com.telderex.statistics.EventBuilder;

import android.widget.FrameLayout;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of the game screen: reads the app config from the config URL, applies its features,
 * checks for a newer micro APK, starts the cloud session into the fragment's render view and runs
 * the background download of the real game (APK for micro type 2, res pack for type 1).
 */
public class GamePresenterImpl implements GamePresenter {
    private static final String TAG = "GamePresenter";

    public final GameFragment view;
    public final GameModel model;
    public final YiKe yiKe = new YiKe();
    /**
     * One instance serves the normal upgrade, the forced upgrade and the forced-upgrade dialog's
     * owner.
     */
    public final UpgradeCallbackImpl upgradeCallback = new UpgradeCallbackImpl(this);
    public final boolean stopOnStart;
    public GameHost host;
    public Activity activity;
    public Context context;
    public RenderSession lightPlay;
    public VersionUpgradeManager upgradeManager;
    public ForceUpgradeDialog forceUpgradeDialog;
    /**
     * Set once the config arrives; while set, onViewCreated skips the network and starts the
     * session directly.
     */
    public AppConfig appConfig;
    /**
     * Set by release; every asynchronous callback checks it, so results arriving later do not
     * touch the view or host.
     */
    public boolean released;
    /**
     * Measured once in attachHost from the window metrics.
     */
    public int screenWidth;
    public int screenHeight;

    /** Upgrade progress/result target of VersionUpgradeManager. */
    public static class UpgradeCallbackImpl implements VersionUpgradeManager.UpgradeCallback {
        public final GamePresenterImpl outer;

        public UpgradeCallbackImpl(GamePresenterImpl outer) {
            this.outer = outer;
        }

        /** Owner of the forced-upgrade dialog. */
        public static class DialogHost implements ForceUpgradeDialog.UpgradeHost {
            public final UpgradeCallbackImpl outer;

            public DialogHost(UpgradeCallbackImpl outer) {
                this.outer = outer;
            }
        }
    }

    public GamePresenterImpl(GameFragment fragment, GameModel model, boolean stopOnStart) {
        this.view = fragment;
        this.model = model;
        this.stopOnStart = stopOnStart;
        fragment.setPresenter(this);
    }

    public void attachHost(GameHost host) {
        this.host = host;
        // The host must also be an Activity, or the cast throws ClassCastException; this has to
        // run before onViewCreated, since applyConfig and startGame use host, activity, context
        // and upgradeManager.
        activity = (Activity) host;
        context = activity;
        upgradeManager = new VersionUpgradeManager(activity);
        DisplayMetrics dm = SystemUtils.getWindowDisplayMetrics(activity);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public void onViewCreated() {
        // Later calls, such as from PresenterTask after the render view was rebuilt, keep the
        // config and only start the session again.
        if (appConfig != null) {
            startGame();
            return;
        }
        model.loadConfig(GConfig.getAppConfigUrl(), new GameModel.ConfigCallback() {
            @Override
            public void onConfig(AppConfig config) {
                if (!released) applyConfig(config);
            }

            @Override
            public void onError(String message) {
                LogUtil.e(TAG, "config: " + message);
                // A config failure is shown as a start failure; nothing retries the load here.
                if (!released) host.showStartFail(message);
            }
        });
    }

    final void applyConfig(AppConfig config) {
        appConfig = config;
        // The feature config reaches both the fragment and the host before the float button is
        // enabled and refreshed.
        view.featureConfig = config.getFeatureConfig();
        host.setFeatureConfig(config.getFeatureConfig());
        // The user id shown is whatever the random_user_id pref holds.
        host.setUserId(SharePrefsUtil.readValue(context, "random_user_id"));
        view.floatButtonEnabled = true;
        view.updateFloatButton();
        upgradeManager.setAppConfig(config);
        // A forced upgrade shows the upgrade dialog, starts the forced upgrade and returns, so
        // neither the session nor the download starts.
        if (upgradeManager.isNeedForceUpgrade()) {
            forceUpgradeDialog = new ForceUpgradeDialog(activity);
            forceUpgradeDialog.owner = new UpgradeCallbackImpl.DialogHost(upgradeCallback);
            forceUpgradeDialog.messageView.setText(R.string.alert_version_upgrade);
            forceUpgradeDialog.dialog.show();
            upgradeManager.forceStartUpgrade(activity, upgradeCallback);
            return;
        }
        // The normal upgrade is started and the session starts right after it, without waiting for
        // the upgrade.
        upgradeManager.startUpgrade(upgradeCallback);
        startGame();
        String packageName = config.getPackageName();
        // When the config names a package that is already installed, the view is told and no
        // download starts; an empty or missing name always leads to the download.
        if (!TextUtils.isEmpty(packageName) && SystemUtils.isApkInstalled(context, packageName)) {
            view.onInstalledLocally(packageName);
        } else {
            startDownload();
        }
    }

    /**
     * Initialises the session with the ids and keys of init, then starts it into a new render view:
     * queue texts go to the loading text, the first frame fades the loading out, a failure offers
     * the restart and the round-trip time goes to the menu.
     */
    final void startGame() {
        // Each call adds a new LightPlayView to game_render_view; the session object from
        // GameSession is shared with yiKe.
        lightPlay = GameSession.get(context);
        yiKe.session = lightPlay;
        FrameLayout container = view.rootView.findViewById(R.id.game_render_view);
        LightPlayView render = new LightPlayView(activity);
        container.addView(render);
        // Ids and keys are read from GConfig at every start and passed in a Bundle under fixed key
        // names.
        Bundle params = new Bundle();
        params.putString("appId", GConfig.getAppId());
        params.putString("bizId", GConfig.getBizId());
        params.putString("accessKey", GConfig.getAccessKey());
        params.putString("secret", GConfig.getAccessKeySecret());
        params.putString("gid", GConfig.getGID());
        ILightPlay play = lightPlay.lightPlay;
        play.initSDK(context.getApplicationContext(), params);
        // Status codes other than queue and first frame are ignored.
        play.setOnStatusListener((status, value1, value2, value3, message) -> {
            if (released) return;
            if (status == OnPlayStatusListener.STATUS_QUEUE) {
                view.updateQueueText(message);
            } else if (status == OnPlayStatusListener.STATUS_FIRST_FRAME) {
                view.fadeOutView(view.loadingLayout);
                host.showRenderView();
            }
        });
        play.setOnErrorListener((code, message) -> {
            if (!released) host.showStartFail(message);
        });
        play.setOnNetStatusListener(rtt -> {
            if (!released) host.showStreamInfo(rtt);
        });
        // All listeners are in place before startPlay, so events raised as the session starts
        // reach them.
        lightPlay.startPlay(render, activity);
        EventTrack.event(EventBuilder.GAME_START);
    }

    /** Background download of the real game, by micro type: 2 = APK (apkUrl), 1 = res pack (resUrl). */
    final void startDownload() {
        // Micro type 2 downloads the APK; every other type is handled as a res pack.
        boolean apk = YiKeConfig.getMicroType() == 2;
        String url = YiKeProperties.getString(apk ? "apkUrl" : "resUrl");
        // No download starts without a URL, nor for a res pack when one-time install is not
        // supported.
        if (TextUtils.isEmpty(url) || (!apk && !YiKeConfig.isSupportOneInstall())) return;
        String md5 = YiKeProperties.getString(apk ? "apkMd5" : "resMd5");
        String dir = context.getFilesDir() + "/micro_download";
        // The file lands in files/micro_download as game.apk or game_res.zip, with apkMd5 or
        // resMd5 passed along.
        Downloader downloader = DownloaderManager.getInstance().createDownloader(url, dir, apk ? "game.apk" : "game_res.zip", "game", md5);
        // Kept in yiKe so that resumeDownload and release reach this downloader.
        yiKe.downloader = downloader;
        // The speed monitor starts with the download and is released on pause, success and
        // failure.
        DownloadSpeedMonitor speedMonitor = new DownloadSpeedMonitor(downloader);
        downloader.setListener(new Downloader.DownloadCallback() {
            @Override
            public void onStart() {
                // download_state 0 marks a running download; onDownloaded writes 1 once an APK is
                // finished.
                SharePrefsUtil.writeKeyValue(context, "download_state", "0");
                EventTrack.event(EventBuilder.DOWNLOAD_START);
                speedMonitor.start();
                host.showDownloadState(false);
            }

            @Override
            public void onProgress(int percent, long speed) {
                host.showDownloadProgress(percent);
            }

            @Override
            public void onPaused() {
                speedMonitor.release();
                host.showDownloadState(true);
            }

            @Override
            public void onSuccess(long size) {
                speedMonitor.release();
                // Time goes in whole minutes and speed in kilobits: 150000 ms gives 2, 250 KBps
                // gives 2000, and the size is cast to int.
                EventTrack.event(EventBuilder.DOWNLOAD_SUCCESS, EventBuilder.createDownloadSuccess(
                        (int) (downloader.getTakeTimeMs() / 60000), downloader.getAverageSpeedKBps() * 8, (int) size));
                onDownloaded(apk, downloader.file.getPath());
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e(TAG, "download failed: " + msg);
                speedMonitor.release();
                EventTrack.event(EventBuilder.DOWNLOAD_FAIL, EventBuilder.createDownloadFail(code, msg));
                // A failure is shown with the same paused state as onPaused.
                host.showDownloadState(true);
            }

            @Override
            public void onDownloadInfo(int speedKbps, long downloadSize) {
                YiKeProperties.putInt("downloadRealKbps", speedKbps);
                // The total shown is the resSize property, for APK and res downloads alike, beside
                // the bytes downloaded so far.
                host.showDownloadInfo(speedKbps, YiKeProperties.getLong("resSize"), downloadSize);
            }
        });
        // A file already completed in an earlier run goes straight to onDownloaded without
        // starting the downloader.
        if (downloader.isCompleted()) {
            onDownloaded(apk, downloader.file.getPath());
        } else {
            downloader.start();
        }
    }

    final void onDownloaded(boolean apk, String path) {
        // The path is saved for both kinds before they are told apart.
        SharePrefsUtil.writeKeyValue(context, "download_path", path);
        if (apk) {
            SharePrefsUtil.writeKeyValue(context, "download_state", "1");
            // The model must be a GameModelImpl for this cast; without a TipsType in the config
            // the three tips default to 1, 1 and 0.
            TipsType tips = ((GameModelImpl) model).getTipsType();
            view.onDownloadComplete(path, tips == null ? 1 : tips.getPlayDownloaded(),
                    tips == null ? 1 : tips.getInstall(), tips == null ? 0 : tips.getChangeMin());
        } else if (LocalGameInstaller.isGameReady(context)) {
            // A pack that is already installed skips the unpack and goes straight to the view's
            // res-ready handling.
            view.onResDownloadComplete();
        } else {
            installResPack(new File(path));
        }
    }

    /**
     * Unpacks the downloaded res pack (panel state 7) off the main thread. Too little space gives
     * the pre-decompress warning, a failed unpack the decompress error; once installed the res
     * pack's restart is offered.
     */
    final void installResPack(File pack) {
        // State 7 reaches the panel before the background work starts.
        host.onFloatPanelRefreshUI(7, null);
        AppExecutors.diskIO().execute(() -> {
            long need = 0;
            // Free space is read before the size, so both the warning and the error path can
            // report it.
            long available = context.getFilesDir().getUsableSpace();
            try {
                need = LocalGameInstaller.unpackedSize(pack);
                // For example a pack needing 900 MB with 600 MB free gets the warning and is never
                // unpacked; equal sizes pass.
                if (need > available) {
                    Bundle space = spaceBundle(available, need);
                    AppExecutors.mainThread().execute(() -> {
                        if (!released) host.onPreDecompressWarning(space);
                    });
                    return;
                }
                LocalGameInstaller.install(context, pack);
                AppExecutors.mainThread().execute(() -> {
                    if (!released) view.onResDownloadComplete();
                });
            } catch (Exception e) {
                LogUtil.e(TAG, "unpack failed: " + e.getMessage());
                EventTrack.event(EventBuilder.UNZIP_FAIL, EventBuilder.createDownloadFail(-1, String.valueOf(e.getMessage())));
                // If unpackedSize itself threw, need is still 0 and the error reports a needed
                // size of 0 bytes.
                Bundle space = spaceBundle(available, need);
                AppExecutors.mainThread().execute(() -> {
                    if (!released) host.onDecompressError(space);
                });
            }
        });
    }

    /** needSize, and "message" as JSON with availableSize and needSize, as the decompress callbacks read them. */
    private Bundle spaceBundle(long available, long need) {
        Bundle bundle = new Bundle();
        // Both sizes are stored as readable text from Formatter, not as byte counts.
        String needSize = Formatter.formatFileSize(context, need);
        bundle.putString("needSize", needSize);
        try {
            bundle.putString("message", new JSONObject().put("availableSize", Formatter.formatFileSize(context, available))
                    .put("needSize", needSize).toString());
        } catch (JSONException e) {
            // If building the JSON fails, the bundle still carries needSize but has no message.
            LogUtil.e(TAG, e.getMessage());
        }
        return bundle;
    }

    public void resumeDownload() {
        // Goes through yiKe, which holds the downloader set in startDownload.
        yiKe.resumeDownload();
    }

    /** Leaves the session; the server keeps it for timeoutSeconds (0 = ends it). */
    public void stopGame(int timeoutSeconds) {
        // Before startGame there is no session and the stop is skipped; a positive timeout is also
        // given to yiKe as all three of its timeout values.
        if (lightPlay != null) lightPlay.stop(timeoutSeconds);
        if (timeoutSeconds > 0) yiKe.setSessionTimeout(timeoutSeconds, timeoutSeconds, timeoutSeconds);
    }

    public void release() {
        // The flag is set before yiKe is released, so callbacks already queued on the main thread
        // are dropped.
        released = true;
        yiKe.release();
    }

    public void cleanUp() {
        release();
        // released is cleared again after release so a later onViewCreated can start a fresh
        // session; appConfig is kept, so that start skips the config load.
        lightPlay = null;
        released = false;
    }
}
