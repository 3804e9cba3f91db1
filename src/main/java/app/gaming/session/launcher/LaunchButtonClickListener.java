/*
 * Click handler that asks the launcher for more time, using the activity and cancel handler fixed
 * at construction; the clicked view is not read.
 */
package app.gaming.session.launcher;

import android.app.Activity;
import android.view.View;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

/**
 * The field named gameInfo holds a CancelHandler. Every click passes it and the activity to
 * obtainMoreTime.
 */
public final class LaunchButtonClickListener implements View.OnClickListener {

    public final GameLauncher.DefaultLauncher launcher;

    public final Activity activity;

    public final GameLauncher.CancelHandler gameInfo;

    @Override
    public final void onClick(View v) {
        launcher.obtainMoreTime(activity,
                gameInfo);
    }

    /**
     * Holds the activity strongly, so the activity stays reachable for as long as this listener
     * does.
     */
    public LaunchButtonClickListener(GameLauncher.DefaultLauncher launcher,
            Activity activity,
            GameLauncher.CancelHandler gameInfo) {
        this.launcher = launcher;
        this.activity = activity;
        this.gameInfo = gameInfo;
    }
}
