/*
 * A process-wide singleton that forwards the two result callbacks to whatever ResultListener is in
 * its public field; with no listener the results are dropped.
 */
package com.telderex.msg;

import android.content.Intent;

/** Passes the game screen's activity and permission results to the message channel, if it waits for one. */
public class MsgHelp {
    private static final MsgHelp INSTANCE = new MsgHelp();

    public interface ResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * There is one listener at a time, so setting it replaces the previous one.
     */
    public ResultListener listener;

    public static MsgHelp getInstance() {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener != null) listener.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (listener != null) listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
