package gaming.ui;

/** Counts the reconnects of the running session; a working input connection starts it over. */
public final class SessionTracker {
    public static int reconnectCount = 0;

    public static void reset() {
        reconnectCount = 0;
    }
}
