/*
 * Click listener that, on every click, resolves the BackgroundTask it was built with to true.
 */
package app.enhance.share;

import android.view.View;

import app.util.BackgroundTask;

public final class SwitchOnClickListener implements View.OnClickListener {

    public final BackgroundTask owner;

    @Override
    public final void onClick(View v) {
        owner.resolve(true);
    }

    public SwitchOnClickListener(BackgroundTask owner) {
        this.owner = owner;
    }
}
