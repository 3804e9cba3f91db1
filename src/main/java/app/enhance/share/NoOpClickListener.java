/*
 * Shared click listener whose onClick ignores the click; obtain it through instance, since the
 * constructor is private.
 */
package app.enhance.share;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    private NoOpClickListener() {}

    @Override
    public final void onClick(View v) {}
}
