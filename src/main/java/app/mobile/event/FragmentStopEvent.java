package app.mobile.event;

/** Posted when a page is opened over the game (the FAQ): the game fragment and the menu pause. */
public final class FragmentStopEvent {
}
