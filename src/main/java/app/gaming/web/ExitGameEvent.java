package app.gaming.web;

/** Posted on the bus when a page exits the game with code 2009. */
public final class ExitGameEvent {
}
