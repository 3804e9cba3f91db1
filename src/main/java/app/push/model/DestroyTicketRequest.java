/*
 * Socket request with op "destroy_ticket", adding no fields of its own.
 */
package app.push.model;

import app.base.service.export.data.SocketRequest;

public class DestroyTicketRequest extends SocketRequest {

    public DestroyTicketRequest() {
        super("destroy_ticket");
    }
}
