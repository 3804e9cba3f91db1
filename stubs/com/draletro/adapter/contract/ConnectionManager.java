/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.adapter.contract;

/** Holds the control connection of the running session (none until one is set). */
public final class ConnectionManager {
    private static ControlConnection connection;

    public static ControlConnection getConnection() {
        return connection;
    }

    public static void setConnection(ControlConnection c) {
        connection = c;
    }
}
