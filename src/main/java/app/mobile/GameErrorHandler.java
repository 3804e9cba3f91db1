/*
 * Failure callback that ignores the error code and message and starts GameActivity with the game
 * code and name given at construction.
 */
package app.mobile;

import android.app.Activity;

import com.netease.android.cloudgame.gaming.GameActivity;
import com.netease.android.cloudgame.network.SimpleHttp;

public final class GameErrorHandler implements SimpleHttp.FailureCallback {

    public final String gameCode ;
    public final String gameName ;

    public final Activity activity;

    public GameErrorHandler(Activity activity, String gameCode, String gameName) {
        this.activity = activity ;
        this.gameCode = gameCode ;
        this.gameName = gameName ;
    }

    @Override
    public final void onFailure(final int code, final String msg) {
        GameActivity.start(activity, gameCode, gameName);
    }
}
