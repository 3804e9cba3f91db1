package app.mobile.event;

/**
 * Posted when a page opened over the game (the FAQ) closes: the game fragment and the menu resume.
 */
public final class FragmentDestroyEvent {
}
