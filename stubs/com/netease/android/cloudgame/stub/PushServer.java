package com.netease.android.cloudgame.stub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in push socket server on localhost: answers auth, enqueue (the queue position) and dequeue with the request's
 * id; finishQueue(gameCode) tells the queued clients their turn came (op "queue_success" with a ticket).
 * {@link #launch()} points the app's push address (ApiPaths.pushUrl) at it.
 */
public final class PushServer extends WebSocketServer {

    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final Map<WebSocket, String> queued = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private int tickets;

    private PushServer() {
        super(new InetSocketAddress("localhost", 0));
        setReuseAddr(true);
    }

    public static PushServer launch() throws InterruptedException {
        PushServer server = new PushServer();
        server.start();
        server.started.await(5, TimeUnit.SECONDS);
        app.api.ApiPaths.setPushUrl(server.url());
        return server;
    }

    public String url() {
        return "ws://localhost:" + getPort() + "/push";
    }

    /** The requests received with this op, oldest first. */
    public List<JSONObject> requests(String op) {
        List<JSONObject> list = new CopyOnWriteArrayList<>();
        for (JSONObject json : received) if (op.equals(json.optString("op"))) list.add(json);
        return list;
    }

    /** Every client queued for the game gets its queue ticket. */
    public void finishQueue(String gameCode) throws Exception {
        for (Map.Entry<WebSocket, String> e : queued.entrySet()) {
            if (!e.getValue().equals(gameCode)) continue;
            JSONObject data = new JSONObject().put("ticket", "q-" + gameCode + "-" + (++tickets)).put("game_code", gameCode)
                    .put("ticket_valid_seconds", 60).put("notify", true);
            e.getKey().send(new JSONObject().put("op", "queue_success").put("data", data).toString());
            queued.remove(e.getKey());
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        queued.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject request = new JSONObject(message);
            String op = request.optString("op");
            JSONObject data = request.optJSONObject("data");
            JSONObject answer = new JSONObject().put("id", request.opt("id")).put("op", op).put("errcode", 0);
            if ("auth".equals(op) && (data == null || data.optString("user_id").isEmpty())) {
                answer.put("errcode", 401);
            } else if ("enqueue".equals(op)) {
                String game = data == null ? "" : data.optString("game_code");
                if (game.isEmpty()) {
                    answer.put("errcode", 400);
                } else {
                    queued.put(conn, game);
                    answer.put("data", new JSONObject().put("game_code", game).put("game_name", "game " + game)
                            .put("region", data.optString("region")).put("queue_position", queued.size()).put("wait_seconds", 60 * queued.size()));
                }
            } else if ("dequeue".equals(op)) {
                queued.remove(conn);
            }
            conn.send(answer.toString());
            received.add(request);
        } catch (Exception e) {
            conn.send("{\"errcode\":400}");
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
