/*
 * Each open() builds a fresh WebSocketClient and makes it the current client; every callback first
 * checks that it still belongs to that client, so sockets dropped by stop, updateStream or a
 * reopen fall silent. Request callbacks wait in pending, keyed by id, until a reply removes them
 * or a close or drop clears the map. stopped blocks the automatic retry until updateStream, closed
 * blocks every open until connect, and retries counts consecutive drops.
 */
package app.socket;

import android.os.Handler;
import android.os.Looper;

import com.netease.android.cloudgame.gaming.ws.data.Data;

import app.log.Logger2;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The gateway signalling socket of a game session (cloud phone and cloud PC). The ticket's gateway
 * URL is opened with the encrypted id as query "eid"; the listener then authenticates with
 * {@link #request}. Replies carry the request's id and go to its callback; everything else goes to
 * {@link SocketListener#onMessage}. A drop that nobody asked for is retried {@link #MAX_RETRY}
 * times, then {@link SocketListener#onNetworkUnreachable} is called.
 */
public final class SocketConnection {
    public static final int MAX_RETRY = 3;

    public interface SocketListener {
        void onConnected(SocketConnection conn);

        void onMessage(SocketConnection conn, Data data, String raw);

        void onNetworkUnreachable();

        void onDisconnected();
    }

    public interface DataCallback {
        void onResult(Data data);
    }

    /** Set while the game is in the background and a delayed stop is pending. */
    public volatile boolean paused = false;
    /** The next {@link #updateStream} reconnects even if the socket is still open. */
    public volatile boolean forceRestart = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, PendingRequest> pending = new ConcurrentHashMap<>();
    /**
     * Seeded from the clock, so ids of a new connection object don't start over at 1; the first id
     * is the clock value plus 1.
     */
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private volatile WebSocketClient client;
    private volatile boolean stopped = true;
    private volatile boolean closed = false;
    private String url;
    private String encrypt;
    private SocketListener listener;
    private int retries = 0;

    private static final class PendingRequest {
        final DataCallback callback;
        final boolean onMainThread;

        PendingRequest(DataCallback callback, boolean onMainThread) {
            this.callback = callback;
            this.onMainThread = onMainThread;
        }
    }

    public synchronized void connect(String url, String encrypt, SocketListener listener) {
        this.url = url;
        this.encrypt = encrypt;
        this.listener = listener;
        this.closed = false;
        this.retries = 0;
        open();
    }

    private synchronized void open() {
        if (closed || url == null) return;
        stopped = false;
        forceRestart = false;
        // Example: url "p" becomes "p?eid=E" and "p?x=1" becomes "p?x=1&eid=E"; a null encrypt
        // leaves eid empty.
        String target = url + (url.contains("?") ? "&" : "?") + "eid=" + (encrypt == null ? "" : encrypt);
        WebSocketClient socket = new WebSocketClient(URI.create(target)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // A socket that is no longer current ignores its callbacks, so a dropped socket's
                // late open or close can't reset retries or start a reconnect.
                if (client != this) return;
                retries = 0;
                SocketListener l = listener;
                // On the main thread: a screen that starts its session before its views are up
                // has them (and the stream view) up before the auth goes out and the offer comes.
                if (l != null) mainHandler.post(() -> l.onConnected(SocketConnection.this));
            }

            @Override
            public void onMessage(String message) {
                if (client != this) return;
                handleMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (client != this) return;
                Logger2.info("SocketConnection", "closed", code, reason, remote);
                handleClosed();
            }

            @Override
            public void onError(Exception ex) {
                Logger2.error("SocketConnection", ex);
            }
        };
        client = socket;
        socket.connect();
    }

    private void handleMessage(String message) {
        Data data = Data.fromJson(message);
        if (data == null) return;
        // A reply is matched and removed in one step, so a second message with the same id goes to
        // the listener instead.
        PendingRequest req = data.getId() == null || data.getId().isEmpty() ? null : pending.remove(data.getId());
        if (req != null) {
            // Callbacks not asked for on the main thread run on the socket's own thread, as does
            // the listener's onMessage below.
            if (req.onMainThread) mainHandler.post(() -> req.callback.onResult(data));
            else req.callback.onResult(data);
            return;
        }
        SocketListener l = listener;
        if (l != null) l.onMessage(this, data, message);
    }

    private void handleClosed() {
        // Waiting callbacks are dropped without being called; the listener hears onDisconnected on
        // every close of the current socket, even one about to be retried.
        pending.clear();
        SocketListener l = listener;
        if (l != null) l.onDisconnected();
        if (stopped || closed) return;
        // Example: drops at retries 0, 1 and 2 reopen after 1, 2 and 3 seconds; the next drop
        // finds 3, stops and reports the network unreachable. A successful open resets the count.
        if (retries++ < MAX_RETRY) {
            mainHandler.postDelayed(this::open, 1000L * retries);
        } else {
            stopped = true;
            if (l != null) l.onNetworkUnreachable();
        }
    }

    public boolean isConnected() {
        WebSocketClient c = client;
        return c != null && c.isOpen();
    }

    /** Sends data with an id and hands the reply to callback, on the main thread if onMainThread. */
    public void request(Data data, boolean onMainThread, DataCallback callback) {
        // The id is set before the callback is stored and the data sent, so a quick reply finds
        // its entry; an id the caller already set is kept.
        if (data.id == null || data.id.isEmpty()) data.id = String.valueOf(ids.incrementAndGet());
        if (callback != null) pending.put(data.id, new PendingRequest(callback, onMainThread));
        send(data);
    }

    public void send(Data data) {
        WebSocketClient c = client;
        // While the socket isn't open the data is skipped, and a callback stored by request stays
        // until the next close or drop clears pending.
        if (c != null && c.isOpen()) {
            c.send(data.toString());
        }
    }

    /**
     * true: the stream broke (or must be rebuilt), so reconnect and authenticate again, and the
     * gateway sends a new offer. false: back in the foreground; reconnect only if the socket was
     * stopped meanwhile.
     */
    public synchronized void updateStream(boolean restart) {
        if (closed) return;
        paused = false;
        // Example: back from the background with stopped set, or with forceRestart, the old socket
        // is dropped and a new one opened even if restart is false.
        if (restart || forceRestart || stopped || !isConnected()) {
            drop();
            retries = 0;
            open();
        }
    }

    /** Stops the socket (the delayed background stop); {@link #updateStream} opens it again. */
    public synchronized void stop() {
        stopped = true;
        // Read before drop, which nulls client; the dropped socket's own onClose is then ignored,
        // so onDisconnected is sent from here, and only if the socket was open.
        boolean wasOpen = isConnected();
        drop();
        SocketListener l = listener;
        if (wasOpen && l != null) l.onDisconnected();
    }

    /** Leaves the session (restart / release control) without giving up the listener. */
    public void disconnect() {
        stop();
    }

    /** Final: nothing reconnects after this. */
    public synchronized void close() {
        // Set before stop, so no open, including a queued retry, can run afterwards; the listener
        // is cleared after stop so it still hears onDisconnected.
        closed = true;
        stop();
        listener = null;
    }

    private void drop() {
        WebSocketClient c = client;
        client = null;
        pending.clear();
        if (c != null) c.close();
    }
}
