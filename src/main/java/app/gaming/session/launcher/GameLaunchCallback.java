package app.gaming.session.launcher;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

/**
 * Adapts queueInRegion to a one-argument function. The argument is cast to String, so any other
 * type throws ClassCastException.
 */
public final class GameLaunchCallback implements Function1 {

    public final GameLauncher.DefaultLauncher launcher;

    public final JSONObject config;

    public final GameLauncher.LaunchRequest param;

    public final int retries;

    public GameLaunchCallback(GameLauncher.DefaultLauncher launcher,
            JSONObject config,
            GameLauncher.LaunchRequest param,
            int retries) {
        this.launcher = launcher;
        this.config = config;
        this.param = param;
        this.retries = retries;
    }

    @Override
    public final Object invoke(Object ct) {
        launcher.queueInRegion(config, param, retries,
                (String) ct);
        return kotlin.Unit.INSTANCE;
    }
}
