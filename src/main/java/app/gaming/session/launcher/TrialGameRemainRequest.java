package app.gaming.session.launcher;

import android.app.Activity;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;

import com.netease.android.cloudgame.gaming.data.GameInfo;
import app.util.BackgroundTask;

/**
 * Fetches a game's remaining trial time during launch, then continues with checkQuotaAndStart,
 * which is called on both success and failure. On success, the response is first stored on
 * gameInfo.trialRemain. On failure, the game info is passed on unchanged, so its trialRemain keeps
 * any earlier value.
 */
public class TrialGameRemainRequest extends SimpleHttp.Request<TrialGameRemainResp> {

    public final Activity activity;

    public final BackgroundTask callback;

    public final GameInfo gameInfo;

    public final GameLauncher.DefaultLauncher launcher;

    public TrialGameRemainRequest(GameLauncher.DefaultLauncher launcher,
            String url,
            Activity activity,
            GameInfo gameInfo,
            BackgroundTask callback) {
        super(url);
        this.launcher = launcher;
        this.activity = activity;
        this.gameInfo = gameInfo;
        this.callback = callback;

        final Activity act = this.activity;
        final GameInfo info = this.gameInfo;
        final BackgroundTask cb = this.callback;

        // The error code and message are dropped; a failed trial-time fetch does not stop the
        // launch here.
        onFail = (code, msg) -> GameLauncher.DefaultLauncher.checkQuotaAndStart(launcher, act, info, cb);

        final GameInfo info1 = this.gameInfo;
        final Activity act1 = activity;
        final BackgroundTask cb1 = this.callback;

        onSuccess = (resp) -> {
            onTrialRemainLoaded(info1, act1, cb1, resp);
        };
    }

    public void onTrialRemainLoaded(final GameInfo gameInfo,
            final Activity activity,
            BackgroundTask callback,
            final TrialGameRemainResp resp) {
        // Set before the call, so the fresh value is already on gameInfo when checkQuotaAndStart
        // receives it.
        gameInfo.trialRemain = resp;
        GameLauncher.DefaultLauncher.checkQuotaAndStart(launcher, activity, gameInfo, callback);
    }
}
