/*
 * GET request for a game's info. When the game has shake enabled and the fragment is still
 * attached, it creates the fragment's ShakeHandler and starts it listening. Errors are only
 * logged.
 */
package app.mobile;

import com.netease.android.cloudgame.gaming.core.ShakeHandler;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger2;
import com.netease.android.cloudgame.gaming.data.GameInfo;

public class GameInfoRequest extends SimpleHttp.GetRequest<GameInfo> {

    public final MobileGamingFragment fragment ;

    public GameInfoRequest(MobileGamingFragment fragment, String url) {
        super(url);
        this.fragment = fragment ;

        successCallback = this::onGameInfo ;
        failureCallback = (code, msg) -> Logger2.log("shake handler: get game info error, code = " + code + ", msg = " + msg);
    }

    /**
     * The Context check skips a fragment that is no longer attached. Without shake enabled,
     * fragment.shakeHandler stays null, so every use in the fragment checks for null.
     */
    public void onGameInfo(GameInfo game) {
        if (game.shakeEnabled && fragment.getContext() != null) {
            fragment.shakeHandler = new ShakeHandler(fragment.getContext());
            fragment.shakeHandler.startListening();
        }
    }
}
