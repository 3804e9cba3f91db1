/*
 * Holds the requester, the original callback and the game, and as a ResultCallback itself passes
 * any result straight on to the wrapped callback, unchanged and on the calling thread.
 */
package app.cloud.client.base.gaming.service;

import com.netease.android.cloudgame.gaming.data.GameInfo;

import app.concurrent.ResultCallback;

/** Hands the trial-time check of a game (whether it may start) to the launch's callback. */
public final class TicketLoader implements ResultCallback {

    public final TicketRequester requester;

    public final ResultCallback callback;

    public final GameInfo gameInfo;

    public TicketLoader(TicketRequester requester, ResultCallback callback, GameInfo gameInfo) {
        this.requester = requester;
        this.callback = callback;
        this.gameInfo = gameInfo;
    }

    @Override
    public void onResult(Object ok) {
        callback.onResult(ok);
    }
}
