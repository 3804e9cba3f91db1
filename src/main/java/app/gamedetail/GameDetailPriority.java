/*
 * A single shared fail callback that logs the code and message as a warning under the tag
 * "GameDetail" and does nothing more.
 */
package app.gamedetail;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger2;

/** A failed game-detail request is only logged: the idle timer then stays off for the session. */
public final class GameDetailPriority implements SimpleHttp.FailCallback {
    public static final GameDetailPriority INSTANCE = new GameDetailPriority();

    private GameDetailPriority() {
    }

    @Override
    public void onFail(int code, String msg) {
        Logger2.warn("GameDetail", "game detail failed", code, msg);
    }
}
