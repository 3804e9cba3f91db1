/*
 * Process-wide singleton carrying text between the client and the cloud game. init creates an
 * ILightPlay session and hooks its game-data callback, which decodes UTF-8, tracks a receive event
 * and hands the text to every listener. sendMessage encodes and sends over that session only after
 * init and while YiKeManager.runningCloud is set, tracks the attempt either way and reports the
 * outcome. release clears the listeners and detaches the callback, and sends then fail with -1
 * until init runs again.
 */
package com.telderex.micro.message;

import android.content.Context;

import com.draletro.core.api.APIFactory;
import com.draletro.core.api.ILightPlay;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.OnMessageListener;
import com.telderex.sdk.SendListener;
import com.telderex.sdk.YiKeManager;
import com.telderex.statistics.EventBuilder;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Message channel between the micro client and the game in the cloud: a message goes out over the
 * cloud-play session's game-data channel, and what the game sends back is handed to every
 * listener registered on the channel.
 */
public class MicroMessenger {
    private static final MicroMessenger INSTANCE = new MicroMessenger();
    /**
     * Copy-on-write, so the receive callback iterates over a snapshot and won't fail if listeners
     * are added or cleared meanwhile.
     */
    private final CopyOnWriteArrayList<OnMessageListener> listeners = new CopyOnWriteArrayList<>();
    private ILightPlay session;

    public static MicroMessenger getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        session = APIFactory.createILightPlay();
        session.setGameDataListener(data -> {
            String msg = new String(data, StandardCharsets.UTF_8);
            EventTrack.event(EventBuilder.RECEIVE_MESSAGE, EventBuilder.createReceiveMessage(msg));
            for (OnMessageListener l : listeners) l.onMessage(msg);
        });
    }

    public void addMessageListener(OnMessageListener listener) {
        // Null and duplicates are skipped, so each listener gets a message once.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void sendMessage(String msg, SendListener sendListener) {
        // -1 when there is no session (before init or after release), -2 when the cloud game isn't
        // running, 0 otherwise; the session is checked first, so an uninitialised messenger
        // reports -1 even with no game running.
        int code = session == null ? -1 : !YiKeManager.runningCloud ? -2 : 0;
        if (code == 0) session.sendGameData(msg.getBytes(StandardCharsets.UTF_8));
        // Tracked for failed sends too, with the success flag false.
        EventTrack.event(EventBuilder.SEND_MESSAGE, EventBuilder.createSendMessage(msg, code == 0));
        if (sendListener == null) return;
        if (code == 0) sendListener.onSuccess();
        else sendListener.onFail(code, code == -1 ? "messaging not initialized" : "cloud game not running");
    }

    public void release() {
        listeners.clear();
        if (session != null) session.setGameDataListener(null);
        session = null;
    }
}
