package app.gaming.session.launcher;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.util.BackgroundTask;

/**
 * Passes its input and the stored task to passToTask; the step always yields null.
 */
public final class LaunchExitCallback implements BackgroundTask.TaskStep {

    public final BackgroundTask callback;

    public LaunchExitCallback(BackgroundTask callback) {
        this.callback = callback;
    }

    @Override
    public final Object execute(Object m) {
        GameLauncher.DefaultLauncher.passToTask(callback,m);
        return null;
    }

}
