/*
 * A SimpleHttp GET request whose response is parsed as GameInfo; everything it asks for comes from
 * the url handed to the base class.
 */
package app.gamedetail;

import com.netease.android.cloudgame.gaming.data.GameInfo;
import com.netease.android.cloudgame.network.SimpleHttp;

/** The running game's detail (GET /api/v2/games/{code}; the url names the game), asked for when a cloud-PC session starts. */
public final class GameDetailRequest extends SimpleHttp.GetRequest<GameInfo> {
    public GameDetailRequest(@SuppressWarnings("unused") String gameCode, String url) {
        super(url);
    }
}
