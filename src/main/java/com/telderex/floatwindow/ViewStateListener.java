/*
 * Callbacks a floating window fires as it moves, animates, returns to the desktop, shows, hides or
 * is dismissed.
 */
package com.telderex.floatwindow;

/** Events of a float window. */
public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();

    void onShow();

    void onHide();

    void onDismiss();
}
