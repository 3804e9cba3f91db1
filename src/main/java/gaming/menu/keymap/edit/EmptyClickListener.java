/*
 * Shared click listener whose onClick does nothing; the private constructor leaves INSTANCE as its
 * only instance.
 */
package gaming.menu.keymap.edit;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {

    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public final void onClick(View v) {}

    private EmptyClickListener() {}
}
