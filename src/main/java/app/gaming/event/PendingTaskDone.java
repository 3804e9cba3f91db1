package app.gaming.event;

/** Posted once the first frame arrived and the session's pending first-frame task ran. */
public final class PendingTaskDone {
}
