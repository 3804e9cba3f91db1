/*
 * A background task step that ignores its input and returns whatever requestPendingTicket gives
 * for the request's game code. Its body matches LaunchBandwidthCallback.
 */
package app.gaming.session.launcher;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.util.BackgroundTask;

public final class LaunchSpeedCallback implements BackgroundTask.TaskStep {

    public final GameLauncher.DefaultLauncher launcher;

    public final GameLauncher.LaunchRequest param;

    public LaunchSpeedCallback(GameLauncher.DefaultLauncher launcher,
            GameLauncher.LaunchRequest param) {
        this.launcher = launcher;
        this.param = param;
    }

    @Override
    public final Object execute(Object i) {
        return launcher.requestPendingTicket(
                param.gameCode);
    }
}
