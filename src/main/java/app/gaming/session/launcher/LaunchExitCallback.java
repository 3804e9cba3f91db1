package app.gaming.session.launcher;

import com.netease.android.cloud.push.data.DataGamesPlaying;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.cloud.client.base.plugin.game.service.GameService;
import app.core.ServiceLocator;
import app.util.BackgroundTask;

/**
 * Passes its input and the stored task to passToTask; the step always yields null.
 * Built with a game being played and the next step, it is the change-game question's confirm
 * instead: it stops that game, then goes on with the start.
 */
public final class LaunchExitCallback implements BackgroundTask.TaskStep, Runnable {

    public final BackgroundTask callback;

    public final DataGamesPlaying playing;

    public final LaunchEnterCallback nextStep;

    public LaunchExitCallback(BackgroundTask callback) {
        this.callback = callback;
        this.playing = null;
        this.nextStep = null;
    }

    public LaunchExitCallback(DataGamesPlaying playing, LaunchEnterCallback nextStep) {
        this.callback = null;
        this.playing = playing;
        this.nextStep = nextStep;
    }

    @Override
    public final Object execute(Object m) {
        GameLauncher.DefaultLauncher.passToTask(callback,m);
        return null;
    }

    @Override
    public final void run() {
        ServiceLocator.get(GameService.class).stopGame(playing.getGameCode(), null, null);
        nextStep.invoke();
    }

}
