package com.telderex.micro.message;

import android.content.Context;

import com.telderex.sdk.OnMessageListener;
import com.telderex.sdk.SendListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process message channel between the micro client and the game it hosts: a message sent is
 * handed to every listener registered on the channel.
 */
public class MicroMessenger {
    private static final MicroMessenger INSTANCE = new MicroMessenger();
    private final CopyOnWriteArrayList<OnMessageListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;

    public static MicroMessenger getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addMessageListener(OnMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void sendMessage(String msg, SendListener sendListener) {
        int code = context == null ? -1 : listeners.isEmpty() ? -2 : 0;
        if (code == 0) {
            for (OnMessageListener l : listeners) l.onMessage(msg);
        }
        if (sendListener == null) return;
        if (code == 0) sendListener.onSuccess();
        else sendListener.onFail(code, code == -1 ? "messaging not initialized" : "no receiver");
    }

    public void release() {
        listeners.clear();
        context = null;
    }
}
