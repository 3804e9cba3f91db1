package app.gaming.session.launcher;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.gaming.data.GameInfo;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import app.cloud.client.base.gaming.service.TicketRequester;
import kotlin.jvm.functions.Function1;

/**
 * Adapts queueInRegion to a one-argument function. The argument is cast to String, so any other
 * type throws ClassCastException.
 * Built with the trial-time cache and a game, it is the check run off the main thread before a
 * limited trial starts: whether the cache holds the game's trial time and it is not used up.
 */
public final class GameLaunchCallback implements Function1, Callable<Object> {

    public final GameLauncher.DefaultLauncher launcher;

    public final JSONObject config;

    public final GameLauncher.LaunchRequest param;

    public final int retries;

    public final TicketRequester requester;

    public final GameInfo gameInfo;

    public GameLaunchCallback(GameLauncher.DefaultLauncher launcher,
            JSONObject config,
            GameLauncher.LaunchRequest param,
            int retries) {
        this.launcher = launcher;
        this.config = config;
        this.param = param;
        this.retries = retries;
        this.requester = null;
        this.gameInfo = null;
    }

    public GameLaunchCallback(TicketRequester requester, GameInfo gameInfo) {
        this.launcher = null;
        this.config = null;
        this.param = null;
        this.retries = 0;
        this.requester = requester;
        this.gameInfo = gameInfo;
    }

    @Override
    public final Object invoke(Object ct) {
        launcher.queueInRegion(config, param, retries,
                (String) ct);
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public final Object call() {
        TrialGameRemainResp remain = requester.remainCache.get(gameInfo.gameCode);
        return remain != null && !remain.isLimit();
    }
}
