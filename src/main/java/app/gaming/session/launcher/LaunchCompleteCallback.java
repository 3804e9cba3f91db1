package app.gaming.session.launcher;

import android.app.Activity;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import com.netease.android.cloudgame.gaming.data.GameInfo;
import app.util.BackgroundTask;

/**
 * Forwards the result, cast to Boolean, to confirmGameStart with the stored activity, task and
 * game info. A non-Boolean result throws ClassCastException.
 */
public final class LaunchCompleteCallback {

    public final GameLauncher.DefaultLauncher launcher;

    public final Activity activity;

    public final BackgroundTask callback;

    public final GameInfo gameInfo;

    public LaunchCompleteCallback(GameLauncher.DefaultLauncher launcher,
            Activity activity,
            BackgroundTask callback,
            GameInfo gameInfo) {
        this.launcher = launcher;
        this.activity = activity;
        this.callback = callback;
        this.gameInfo = gameInfo;
    }

    public final void onResult(Object ok) {
        launcher.confirmGameStart(activity, callback,
                gameInfo, (Boolean) ok);
    }
}
