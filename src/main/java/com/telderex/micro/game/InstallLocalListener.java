/*
 * Button handler that moves the player from the cloud game to the copy of the game already
 * installed on the device.
 */
package com.telderex.micro.game;

import android.content.DialogInterface;

import com.telderex.micro.launch.GameFragment;

/** Exit dialog: opens the installed game and leaves the cloud one. */
public class InstallLocalListener implements DialogInterface.OnClickListener {
    private final GameFragment fragment;
    private final String packageName;

    public InstallLocalListener(GameFragment fragment, String packageName) {
        this.fragment = fragment;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The installed app is launched first, with the fragment's activity as context, and only
        // after that is the cloud game exited.
        GameFragment.launchInstalledApp(fragment.getActivity(), packageName);
        GameFragment.exitGame(fragment);
    }
}
