/*
 * Contract to show, hide or dismiss a floating view and to read or move its screen position.
 */
package com.telderex.floatwindow;

/** A view floating over the activity. */
public interface IFloatWindow {
    void show();

    void hide();

    void dismiss();

    boolean isShowing();

    int getX();

    int getY();

    void updateX(int x);

    void updateY(int y);
}
