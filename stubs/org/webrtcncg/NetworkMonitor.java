package org.webrtcncg;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

public class NetworkMonitor {
    public enum ConnectionType { CONNECTION_UNKNOWN, CONNECTION_ETHERNET, CONNECTION_WIFI, CONNECTION_4G, CONNECTION_3G, CONNECTION_2G, CONNECTION_NONE }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /** The app context the monitor watches, once started. */
    public android.content.Context context;

    /** Starts watching the network for the native side (fieldTrials unused here). */
    public void c(android.content.Context context, String fieldTrials) {
        this.context = context;
    }

    public interface NetworkObserver {
        void onConnectionTypeChanged(ConnectionType type);
    }

    private final java.util.List<NetworkObserver> observers = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void addObserver(NetworkObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(NetworkObserver observer) {
        observers.remove(observer);
    }

    /**
     * Always WIFI here, and observers are never called; WebRTC's monitor reports the device's
     * actual connection and its changes.
     */
    public ConnectionType getCurrentConnectionType() {
        return ConnectionType.CONNECTION_WIFI;
    }
}
