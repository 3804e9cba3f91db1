/*
 * Lazily creates one RenderSession around a new ILightPlay and sets YiKeManager.runningCloud.
 * release detaches the session's listeners and clears the flag, while reset only drops the
 * reference. All three methods lock the class, so concurrent get calls share one session.
 */
package com.telderex.micro.session;

import android.content.Context;

import com.draletro.core.api.APIFactory;
import com.telderex.sdk.YiKeManager;

/** The one cloud session of the process; the game screen and the small window share it. */
public class GameSession {
    private static RenderSession session;

    public static synchronized RenderSession get(Context context) {
        if (session == null) {
            session = new RenderSession(APIFactory.createILightPlay());
            YiKeManager.runningCloud = true;
        }
        return session;
    }

    /** Forgets the session so the next get starts a new one (restart, account switch). */
    public static synchronized void reset() {
        // Unlike release, this leaves the old session's listeners attached and runningCloud true.
        session = null;
    }

    /** Ends the session. */
    public static synchronized void release() {
        if (session != null) {
            session.lightPlay.removeListeners();
            session = null;
        }
        YiKeManager.runningCloud = false;
    }
}
