/*
 * Each request takes a number from a process-wide counter and writes itself as JSON for the push
 * socket; answers are matched back through getRequestId.
 */
package app.base.service.export.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/** A request sent over the push socket: {"id", "op"}; the server's answer carries the same id. */
public class SocketRequest {

    /**
     * The counter is atomic, so requests built on different threads never share an id; the first
     * id is 1.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public final int id = NEXT_ID.getAndIncrement();
    public final String op;

    public SocketRequest(String op) {
        this.op = op;
    }

    /** The id as the key the answer is matched by. */
    public String getRequestId() {
        return String.valueOf(id);
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("op", op);
        } catch (JSONException e) {
        }
        return obj.toString();
    }
}
