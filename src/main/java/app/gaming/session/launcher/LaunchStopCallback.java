package app.gaming.session.launcher;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.util.BackgroundTask;

/**
 * Stateless, so a single shared instance is used. The input goes to ignoreResult and the step yields
 * null.
 */
public final class LaunchStopCallback implements BackgroundTask.TaskStep {

    public static final LaunchStopCallback INSTANCE = new LaunchStopCallback();

    private LaunchStopCallback() {
    }

    @Override
    public final Object execute(Object p) {
        GameLauncher.DefaultLauncher.ignoreResult(p);
        return null;
    }
}
