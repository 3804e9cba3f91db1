/*
 * Click listener that, on every click, rejects the BackgroundTask it was built with, passing null.
 */
package app.enhance.share;

import android.view.View;

import app.util.BackgroundTask;

public final class SwitchOffClickListener implements View.OnClickListener {

    public final BackgroundTask owner;

    @Override
    public final void onClick(View v) {
        owner.reject(null);
    }

    public SwitchOffClickListener(BackgroundTask owner) {
        this.owner = owner;
    }
}
