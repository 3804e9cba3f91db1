/*
 * Implements GameSession for the menu tests. It records start, input, quality, pause and exitGame
 * calls as strings in calls, and returns null for every helper object. The nested Screen activity
 * is the SessionProvider: a test stores a session in the static next before building it. onCreate
 * copies next and makes a new FrameLayout the content view, for handlers to attach to. isPlaying
 * returns the public playing field, so a test can make the session idle.
 */
package menus2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;

import app.callback.ResultCallback;
import app.gaming.DeviceManager;
import app.gaming.FloatBallController;
import app.gaming.GameSession;
import app.gaming.ResolutionHandler;
import app.gaming.StateTracker;
import app.gaming.keymapping.KeyMappingController;
import app.socket.SocketConnection;
import app.webrtc.client.RtcClient;
import image.upload.EventCallback;

import java.util.ArrayList;
import java.util.List;

/** A game session that records what the menus ask of it (the game screen's session in the tests). */
public class RecordingSession implements GameSession {
    /**
     * getRuntimeRequest returns this same object. The token, userId, gameCode and pc fields a test
     * sets are what the handlers read.
     */
    public final RuntimeRequest request = new RuntimeRequest();
    public final List<String> calls = new ArrayList<>();
    /**
     * Starts true, so a new session counts as playing unless a test clears it.
     */
    public boolean playing = true;

    /** The game screen: hands out the session; the menus and notices live in {@link #game}. */
    public static class Screen extends Activity implements GameSession.SessionProvider {
        /**
         * Static and never cleared here, so every Screen built after one assignment gets the same
         * session until next is set again.
         */
        public static RecordingSession next;
        public RecordingSession session;
        /**
         * The view the tests attach handlers to; created in onCreate, so it is null until the
         * activity is built.
         */
        public FrameLayout game;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            session = next;
            game = new FrameLayout(this);
            setContentView(game);
        }

        @Override
        public GameSession get() {
            return session;
        }
    }

    /**
     * Records "start" and always reports success, whatever the request.
     */
    @Override public boolean start(RuntimeRequest request) { calls.add("start"); return true; }
    @Override public void attachView(RtcClient view) { }
    @Override public RuntimeRequest getRuntimeRequest() { return request; }
    @Override public SocketConnection getRtcConnection() { return null; }
    /**
     * Arguments are recorded through Arrays.toString; for example, sendInput(1, "a") adds "input
     * [1, a]".
     */
    @Override public void sendInput(Object... args) { calls.add("input " + java.util.Arrays.toString(args)); }
    /**
     * Records at once through sendInput, so delayed and immediate input look the same in calls.
     */
    @Override public void sendInputDelayed(Object... args) { sendInput(args); }
    /**
     * Only the quality string is recorded; the callback is never invoked.
     */
    @Override public void setQuality(String quality, SocketConnection.DataCallback callback) { calls.add("quality " + quality); }
    @Override public void delayStop(int period) { }
    @Override public void pause() { calls.add("pause"); }
    @Override public void onStop() { }
    /**
     * Records first, then runs the callback synchronously if there is one. A null callback is
     * skipped.
     */
    @Override public void exitGame(Runnable callback) { calls.add("exitGame"); if (callback != null) callback.run(); }
    @Override public void onIdle() { }
    @Override public void release() { }
    @Override public DeviceManager getInputDeviceHelper() { return null; }
    @Override public StateTracker getStateTracker() { return null; }
    @Override public ResolutionHandler getResolution() { return null; }
    @Override public ResultCallback<String> getResultCallback() { return null; }
    @Override public EventCallback getEventCallback() { return null; }
    @Override public FloatBallController getHeartbeat() { return null; }
    @Override public IRtcReporter getRtcReporter() { return null; }
    @Override public KeyMappingController getKeyMappingController() { return null; }
    /**
     * Read on every call, so changing playing takes effect on the next check.
     */
    @Override public boolean isPlaying() { return playing; }
}
