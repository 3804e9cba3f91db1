/*
 * Click listener that ignores every click; the private constructor makes INSTANCE its only
 * instance.
 */
package gaming.menu.keymap.edit;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {

    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    private NoOpClickListener() {}

    @Override
    public final void onClick(View v) {}
}
