/* Stand-in for the cloud-play SDK (renderer/streaming host): the session behind ILightPlay; only what the tree calls. */
package com.draletro.core.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.OnAsyncTaskCallback;
import com.draletro.play.api.OnGameDataListener;
import com.draletro.play.api.OnPlayErrorListener;
import com.draletro.play.api.OnPlayNetStatusListener;
import com.draletro.play.api.OnPlayStatusListener;
import com.draletro.play.ui.StreamView;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of the session that the stand-in plays; APIFactory's session answers every other call
 * with its type's default. No media flows: a started session that was initialised with appId,
 * accessKey, secret and gid passes the queue, puts an empty stream view into the render view and
 * reports its first frame; the game on the other side answers each game-data message with the
 * same bytes. Callbacks come on the main thread.
 */
public class PlaySession {
    private final Handler main = new Handler(Looper.getMainLooper());
    private Bundle params;
    private OnPlayStatusListener statusListener;
    private OnPlayErrorListener errorListener;
    private OnPlayNetStatusListener netListener;
    private OnGameDataListener gameDataListener;
    private StreamView streamView;
    public boolean playing;
    /** Game-data messages the game received, as text. */
    public final List<String> received = new ArrayList<>();
    /** Seconds the server keeps the session after the player leaves (uuid, room, region). */
    public int[] sessionTimeout;

    public void initSDK(Context context, Bundle params) {
        this.params = params;
    }

    public void setOnStatusListener(OnPlayStatusListener listener) {
        statusListener = listener;
        APPListenerHelper.getInstance().playStatusListener = listener;
    }

    public void setOnErrorListener(OnPlayErrorListener listener) {
        errorListener = listener;
    }

    public void setOnNetStatusListener(OnPlayNetStatusListener listener) {
        netListener = listener;
    }

    public void setGameDataListener(OnGameDataListener listener) {
        gameDataListener = listener;
    }

    public void removeListeners() {
        setOnStatusListener(null);
        errorListener = null;
        netListener = null;
    }

    public void startPlay(LightPlayView view, Activity activity) {
        long start = SystemClock.uptimeMillis();
        playing = false;
        for (String key : new String[]{"appId", "accessKey", "secret", "gid"}) {
            if (params == null || TextUtils.isEmpty(params.getString(key))) {
                main.post(() -> {
                    if (errorListener != null) errorListener.onPlayError(-1, "session not initialised: " + key);
                });
                return;
            }
        }
        main.post(() -> APPListenerHelper.getInstance().dispatchOnPlayStatusListener(
                OnPlayStatusListener.STATUS_QUEUE, 0, 0, 0, "queue: 0 ahead"));
        main.post(() -> {
            streamView = new StreamView(activity);
            streamView.init();
            setRenderTarget(view, activity);
            playing = true;
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(OnPlayStatusListener.STATUS_FIRST_FRAME, 0, 0, 0, "playing");
            if (netListener != null) netListener.onNetStatus((int) (SystemClock.uptimeMillis() - start));
        });
    }

    /** Moves the stream view into view; null takes it off the screen. */
    public void setRenderTarget(LightPlayView view, Activity activity) {
        if (streamView == null) return;
        if (streamView.getParent() != null) ((ViewGroup) streamView.getParent()).removeView(streamView);
        if (view != null) view.addView(streamView);
    }

    public SurfaceView getStreamView() {
        return streamView;
    }

    public void sendGameData(byte[] buffer) {
        if (!playing) return;
        received.add(new String(buffer));
        byte[] answer = buffer.clone();
        main.post(() -> {
            if (gameDataListener != null) gameDataListener.onGameData(answer);
        });
    }

    public void setSessionTimeout(int uuid, int roomId, int regionId, OnAsyncTaskCallback callback) {
        sessionTimeout = new int[]{uuid, roomId, regionId};
        if (callback != null) main.post(() -> callback.onResult(0, "ok"));
    }
}
