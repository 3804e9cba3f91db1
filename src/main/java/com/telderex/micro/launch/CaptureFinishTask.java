/*
 * Runs the fragment swap on the activity unless it is already finishing, in which case the task
 * does nothing.
 */
package com.telderex.micro.launch;

/** After the last frame of the left account is saved: starts the session of the chosen account. */
public class CaptureFinishTask implements Runnable {
    private final GameActivity activity;

    public CaptureFinishTask(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) activity.replaceFragment();
    }
}
