package app.gaming;

/** Posted on the main thread once a cloud-phone session has started. */
public final class SessionStartEvent {
}
