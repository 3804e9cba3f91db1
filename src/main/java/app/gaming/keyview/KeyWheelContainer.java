/*
 * Contract for a container of KeyWheelPart views: it adds, removes and selects parts, moves to a
 * position, and hears through notifyPartShown when a part becomes visible.
 */
package app.gaming.keyview;

import android.view.View;

import java.util.Collection;

public interface KeyWheelContainer extends KeyEditableView {

    Collection<KeyWheelPart> getKeyWheelPartAbles();

    View getView();

    boolean isActive();

    boolean isEditing();

    void removeWheelPart(KeyWheelPart part);

    void addWheelPart(KeyWheelPart part, int width, int height);

    void moveTo(float x, float y);

    void notifyPartShown(KeyWheelPart which);

    void setCreated(boolean fresh);

    void setPartSelected(KeyWheelPart part, boolean selected);

    void clearPartSelection(KeyWheelPart another);

    boolean isSelectable();
}
