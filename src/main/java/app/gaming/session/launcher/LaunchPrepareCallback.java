/*
 * A background task step that ignores its input and returns the launcher's
 * requestTicketFromRegions result for the stored launch request. Its body matches
 * LaunchReconnectCallback and LaunchResumeCallback.
 */
package app.gaming.session.launcher;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.util.BackgroundTask;

public final class LaunchPrepareCallback implements BackgroundTask.TaskStep {

    public final GameLauncher.DefaultLauncher launcher;

    public final GameLauncher.LaunchRequest param;

    public LaunchPrepareCallback(GameLauncher.DefaultLauncher launcher,
            GameLauncher.LaunchRequest param) {
        this.launcher = launcher;
        this.param = param;
    }

    @Override
    public final Object execute(Object i) {
        return launcher.requestTicketFromRegions(param);
    }
}
