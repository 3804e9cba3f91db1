/*
 * Two-way answer of the user agreement dialog: accepted or rejected.
 */
package com.telderex.micro.interfaces;

/** Answer of the user-agreement dialog. */
public interface ProtocolCallback {
    void onClickAccept();

    void onClickReject();
}
