/*
 * Logs a failed games-playing report's code and message under the GameSession tag, and does
 * nothing else. The single INSTANCE holds no state.
 */
package app.gaming;

import app.log.Logger2;
import com.netease.android.cloudgame.network.SimpleHttp;

/** Failure side of the fire-and-forget games-playing report: only logged. */
public final class FailureHandler implements SimpleHttp.FailureListener {
    public static final FailureHandler INSTANCE = new FailureHandler();

    @Override
    public void onFailure(int code, String msg) {
        Logger2.info("GameSession", "games-playing report failed " + code + " " + msg);
    }
}
