/*
 * Kotlin no-argument function that passes its stored task to resolveTask and returns Unit.
 * LaunchCompleteCallback and LaunchExitCallback call it after leaving a queue or stopping a game.
 */
package app.gaming.session.launcher;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.util.BackgroundTask;
import kotlin.jvm.functions.Function0;

public final class LaunchEnterCallback implements Function0 {

    public final BackgroundTask callback;

    public LaunchEnterCallback(BackgroundTask callback) {
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        GameLauncher.DefaultLauncher.resolveTask(callback);
        return kotlin.Unit.INSTANCE;
    }
}
