/*
 * Declares what a running game offers the screens, menus and input views that use it. A screen
 * gets one through SessionProvider. It hands the session the ticket with start and the RtcClient
 * with attachView, then sends input and quality changes. Background and foreground go through
 * delayStop and pause, and leaving goes through exitGame or onStop. Default methods let a session
 * skip optional features: setters that do nothing, no downloader, always playing and the shared
 * setting loader.
 */
package app.gaming;

import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;

import app.callback.ResultCallback;
import app.socket.SocketConnection;
import app.webrtc.client.RtcClient;
import image.upload.EventCallback;

/**
 * One running game (cloud phone: MobileRunningContext, cloud PC: GameRuntimeController), as the
 * game screens, menus and input views use it. Names other callers use for the same operation:
 * attachClient = attachView; prepare = start; getRequest = getRuntimeRequest; switchQuality /
 * sendQuality = setQuality; getConnection / getSession = getRtcConnection; pause(ms) /
 * scheduleDelayedCheck = delayStop; resume / onPause = pause; stop = onStop; runOnExit /
 * suspend = exitGame; refreshIdle / pauseIdle = onIdle; getStateHolder = getInputDeviceHelper;
 * getEventHolder = getStateTracker; getSizeListenerHolder / getResolutionHandler = getResolution;
 * getStatusHolder = getResultCallback; getResultListener / getInputManager = getEventCallback;
 * getRetryTimer / getFloatBallController = getHeartbeat; createChannel = getKeyMappingController.
 */
public interface GameSession {
    /** What a game screen or fragment hands out: its session. */
    interface SessionProvider {
        GameSession get();
    }

    /** Takes the ticket and connects; false (nothing changed) when it is not ready. */
    boolean start(RuntimeRequest request);

    /**
     * Gives the session the RtcClient view the stream is drawn into.
     */
    void attachView(RtcClient view);

    /**
     * Returns the RuntimeRequest ticket that start takes.
     */
    RuntimeRequest getRuntimeRequest();

    SocketConnection getRtcConnection();

    /** Input line: the arguments joined by spaces. */
    void sendInput(Object... args);

    void sendInputDelayed(Object... args);

    /**
     * The answer comes back through callback. StateTracker.adjustQuality can first turn a wanted
     * quality into one the user is entitled to.
     */
    void setQuality(String quality, SocketConnection.DataCallback callback);

    /** In the background: keep the socket for period ms, then stop it. */
    void delayStop(int period);

    /** Back in the foreground: cancel the pending stop and bring the stream back. */
    void pause();

    void onStop();

    /** Leaves the game: socket disconnected, server control released, then callback. */
    void exitGame(Runnable callback);

    /** User input seen: restart the idle timer. */
    void onIdle();

    void release();

    DeviceManager getInputDeviceHelper();

    /**
     * StateTracker's members are all static, so every instance shares one quality state.
     */
    StateTracker getStateTracker();

    ResolutionHandler getResolution();

    /**
     * A StatusHolder fits here: it keeps the last result text or error.
     */
    ResultCallback<String> getResultCallback();

    EventCallback getEventCallback();

    /**
     * Returns the FloatBallController that hides and shows the in-game ball.
     */
    FloatBallController getHeartbeat();

    IRtcReporter getRtcReporter();

    /** The key-mapping plans of this game. */
    app.gaming.keymapping.KeyMappingController getKeyMappingController();

    /** The physical mouse sends relative moves (pointer captured) or absolute positions; the sessions keep nothing of it. */
    default void setRelativeMouse(boolean relative) {
    }

    /** A finger (not a mouse) is on the touch area; the sessions keep nothing of it. */
    default void setTouching(boolean touching) {
    }

    /**
     * Does nothing by default; a session with foreground work overrides it.
     */
    default void onResume() {
    }

    /** Runs r on the session's (main) thread. */
    default void post(Runnable r) {
        // Handler.post always queues, so r runs later on the main thread even when this is called
        // from that thread.
        com.netease.android.cloudgame.application.CGApp.getMainHandler().post(r);
    }

    /** Saves the game's screenshots and lite videos to the device (the cloud phone's; none elsewhere). */
    default com.netease.android.cloudgame.gaming.download.AbstractDownloader<String> getDownloader() {
        // Null means nothing can be saved, so callers must check the result before use.
        return null;
    }

    /** False while the stream is paused (background, idle); the billing watchdog waits then. */
    default boolean isPlaying() {
        // Because the default is true, a session that does not track pauses never makes the
        // watchdog wait.
        return true;
    }

    /** The user's in-game settings (menus, billing watchdog). */
    default gaming.ui.SettingLoader getSettingLoader() {
        // Every session shares the one SettingLoader.instance unless it overrides this.
        return gaming.ui.SettingLoader.instance;
    }

    /**
     * This hook and the ones below it do nothing unless a session overrides them.
     */
    default void setMicEnabled(boolean enabled) {
    }

    default void setFrameRate(int frameRate) {
    }

    default void reset() {
    }

    default void onVisibilityChanged(boolean visible) {
    }

    default void onHide() {
    }

    default void onFrameSize(int num) {
    }
}
