/*
 * Button handler that closes the game activity from the exit dialog shown when the game is
 * installed.
 */
package com.telderex.micro.game;

import android.content.DialogInterface;

import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.launch.GameFragment;

/** Exit dialog's quit button: leaves the game for good. */
public class QuitInstalledListener implements DialogInterface.OnClickListener {
    private final GameFragment fragment;

    public QuitInstalledListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null or foreign activity fails the instanceof test, so the cast is reached only for a
        // GameActivity and the click otherwise does nothing.
        if (fragment.getActivity() instanceof GameActivity) {
            ((GameActivity) fragment.getActivity()).quitApp(true);
        }
    }
}
