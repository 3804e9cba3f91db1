/*
 * Single-call contract through which the game screen starts its presenter once its view exists.
 */
package com.telderex.micro.game;

/** Presenter of the game screen (GamePresenterImpl). */
public interface GamePresenter {
    void onViewCreated();
}
