/*
 * Carries the pay request string, unchanged, to the event's receivers.
 */
package app.mobile.menu;

/** A pay request the cloud PC sent (input line), for the PC menu's payment bridge. */
public final class PaymentEvent {
    public final String request;

    public PaymentEvent(String request) {
        this.request = request;
    }
}
