/*
 * Request for a game's entry info during launch. On success it runs the launcher's pre-launch
 * checks for the fetched game with the captured activity; on failure it hands the error code and
 * message to the launcher's failure path.
 */
package app.gaming.session.launcher;

import android.app.Activity;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.network.SimpleHttp;

import com.netease.android.cloudgame.gaming.data.GameInfo;

public class GameEnterRequest extends SimpleHttp.Request<GameInfo> {

    public final Activity activity;

    public final GameLauncher.DefaultLauncher launcher;

    public GameEnterRequest(GameLauncher.DefaultLauncher launcher,
                            String url,
                            Activity activity) {
        super(url);
        this.launcher = launcher;
        this.activity = activity;

        final Activity act = this.activity;

        // isSilent is cleared on both success and failure. When isActivityInvalid returns
        // true, pre-checks are skipped.
        onSuccess = (gameInfo) -> {
            launcher.isSilent = false;
            if (GameLauncher.DefaultLauncher.isActivityInvalid(launcher, act)) {
                return;
            }
            // Reached only when isActivityInvalid is false for the captured activity.
            GameLauncher.DefaultLauncher.startLaunchChecks(launcher, act, gameInfo);
        };

        onFail = (code, msg) -> {
            launcher.isSilent = false;
            // The code and message go through unchanged.
            GameLauncher.DefaultLauncher.failWithCode(launcher, code, msg);
        };
    }
}
