/*
 * A single callback, run by PipRegistry.onHomeKeyPressed for each registered listener.
 */
package gaming.pip;

/** Told when the user leaves the game screen with the home key (before picture-in-picture may start). */
public interface PipListener {
    void onHomeKeyPressed();
}
