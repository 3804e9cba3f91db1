package app.gaming.session.launcher;

import android.app.Activity;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import com.netease.android.cloudgame.gaming.data.GameInfo;

import app.cloud.client.base.plugin.game.service.PushService;
import app.concurrent.ResultCallback;
import app.core.ServiceLocator;
import app.push.model.DequeueRequest;
import app.util.BackgroundTask;

/**
 * Forwards the result, cast to Boolean, to confirmGameStart with the stored activity, task and
 * game info. A non-Boolean result throws ClassCastException.
 * Built with the next step alone, it is the change-game question's confirm while another game
 * queues: it leaves that queue, then goes on with the start.
 */
public final class LaunchCompleteCallback implements ResultCallback, Runnable {

    public final GameLauncher.DefaultLauncher launcher;

    public final Activity activity;

    public final BackgroundTask callback;

    public final GameInfo gameInfo;

    public final LaunchEnterCallback nextStep;

    public LaunchCompleteCallback(GameLauncher.DefaultLauncher launcher,
            Activity activity,
            BackgroundTask callback,
            GameInfo gameInfo) {
        this.launcher = launcher;
        this.activity = activity;
        this.callback = callback;
        this.gameInfo = gameInfo;
        this.nextStep = null;
    }

    public LaunchCompleteCallback(LaunchEnterCallback nextStep) {
        this.launcher = null;
        this.activity = null;
        this.callback = null;
        this.gameInfo = null;
        this.nextStep = nextStep;
    }

    @Override
    public final void onResult(Object ok) {
        launcher.confirmGameStart(activity, callback,
                gameInfo, (Boolean) ok);
    }

    @Override
    public final void run() {
        ServiceLocator.getNamed("push", PushService.class).send(new DequeueRequest().toString());
        nextStep.invoke();
    }
}
