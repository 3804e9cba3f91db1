/*
 * Immutable references to a channel name and its extra fields; the map is stored as passed, so
 * later changes to it show through.
 */
package com.telderex.micro.channel;

import java.util.HashMap;

/** Channel of this APK and the other channel fields written with it. */
public class ChannelInfo {
    public final String channel;
    public final HashMap<String, String> extras;

    public ChannelInfo(String channel, HashMap<String, String> extras) {
        this.channel = channel;
        this.extras = extras;
    }
}
