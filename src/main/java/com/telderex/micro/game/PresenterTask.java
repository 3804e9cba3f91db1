/*
 * Runnable that re-enters the presenter; GamePresenterImpl then starts the session directly when
 * its config is already loaded.
 */
package com.telderex.micro.game;

/** Starts the presenter again after the render view was rebuilt. */
public class PresenterTask implements Runnable {
    private final GamePresenter presenter;

    public PresenterTask(GamePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.onViewCreated();
    }
}
