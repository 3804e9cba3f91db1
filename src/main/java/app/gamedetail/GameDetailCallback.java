/*
 * On a successful detail response it sets the idle handler's resumed flag and asks the handler to
 * update its idle state; the detail object itself is not read.
 */
package app.gamedetail;

import com.netease.android.cloudgame.gaming.idle.UserIdleHandler;
import com.netease.android.cloudgame.network.SimpleHttp;

/** Once the game's detail is in, the session counts as in the foreground and the idle timer may run. */
public final class GameDetailCallback<T> implements SimpleHttp.SuccessCallback<T> {
    public final UserIdleHandler idleHandler;

    public GameDetailCallback(UserIdleHandler idleHandler) {
        this.idleHandler = idleHandler;
    }

    @Override
    public void onSuccess(T detail) {
        idleHandler.resumed = true;
        idleHandler.updateIdleState();
    }
}
