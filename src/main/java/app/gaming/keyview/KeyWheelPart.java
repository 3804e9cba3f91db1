/*
 * Key view that can join a KeyWheelContainer, which controls its visibility while grouped.
 */
package app.gaming.keyview;

import android.view.View;

public interface KeyWheelPart extends KeyEditableView {

    void detachFromGroup();

    void setPartVisible(boolean visible);

    View getView();

    KeyWheelContainer getGroup();

    void attachToGroup(KeyWheelContainer parent, boolean canvible);
}
