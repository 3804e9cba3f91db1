/*
 * onSuccess reports a sent message; onFail carries an error code and its text.
 */
package com.telderex.sdk;

/** Outcome of MicroManager.sendMessage. */
public interface SendListener {
    void onSuccess();

    void onFail(int code, String msg);
}
