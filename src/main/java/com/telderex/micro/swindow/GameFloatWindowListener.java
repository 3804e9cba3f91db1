/*
 * Handles small-window actions: onClick opens GameActivity in a new task with launchFromSWindow
 * set, and onClose hides the window and ends the shared GameSession, which also clears
 * runningCloud.
 */
package com.telderex.micro.swindow;

import android.content.Intent;

import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.session.GameSession;

/** Small-window actions: a tap goes back to the full game screen, close ends the session. */
public class GameFloatWindowListener {
    private final GameFloatWindowManager manager;

    public GameFloatWindowListener(GameFloatWindowManager manager) {
        this.manager = manager;
    }

    public void onClick(GameFloatWindow window) {
        Intent intent = new Intent(manager.context, GameActivity.class);
        intent.putExtra("launchFromSWindow", true);
        // The manager only holds the application context, which isn't an activity, so starting an
        // activity from it needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.context.startActivity(intent);
    }

    public void onClose(GameFloatWindow window) {
        // The window is removed before the session ends.
        window.dismiss();
        GameSession.release();
    }
}
