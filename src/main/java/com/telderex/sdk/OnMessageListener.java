/*
 * One callback per message, carrying the message text as a string.
 */
package com.telderex.sdk;

/** Receives messages of the micro message channel. */
public interface OnMessageListener {
    void onMessage(String msg);
}
