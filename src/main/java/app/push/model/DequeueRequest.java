/*
 * Socket request with op "dequeue", adding no fields of its own.
 */
package app.push.model;

import app.base.service.export.data.SocketRequest;

public class DequeueRequest extends SocketRequest {

    public DequeueRequest() {
        super("dequeue");
    }
}
