/*
 * Contract for an edit-mode handler: reacting to back presses, attaching the key editor, tracking
 * unsaved changes and forwarding key selection.
 */
package gaming.menu.keymap.edit;

import android.view.View;
import android.widget.FrameLayout;

public abstract class EditModeHandlerBase {
    public abstract boolean onBackPressed(boolean shown);

    public abstract void attachEditor(FrameLayout vgKeyView, boolean show);

    public abstract void setUnsavedChanges(boolean hasChange);

    public abstract void selectKeyView(View keyView);
}
