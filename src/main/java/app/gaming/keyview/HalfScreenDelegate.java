/*
 * Method-less delegate type; DirectionPadView2 casts it to HalfScreenOverlay before use.
 */
package app.gaming.keyview;

public interface HalfScreenDelegate {
}
