/*
 * Reconnect button handler. A click asks the MobileRunningContext's session field to update its
 * stream with true. A click before that field is set does nothing.
 */
package app.gaming;

import android.view.View;

/** The give-up dialog's reconnect button: the session opens a fresh socket, auth and offer. */
public final class ReconnectListener implements View.OnClickListener {
    public final MobileRunningContext session;

    public ReconnectListener(MobileRunningContext session) {
        this.session = session;
    }

    @Override
    public void onClick(View v) {
        if (session.session != null) {
            session.session.updateStream(true);
        }
    }
}
