package app.gaming.session.launcher;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.util.BackgroundTask;

/**
 * Passes its input and the stored task to resolveWithNull; the step always yields null.
 */
public final class LaunchFinishCallback implements BackgroundTask.TaskStep {

    public final BackgroundTask callback;

    public LaunchFinishCallback(BackgroundTask callback) {
        this.callback = callback;
    }

    @Override
    public final Object execute(Object __) {
        GameLauncher.DefaultLauncher.resolveWithNull(callback, __);
        return null;
    }
}
