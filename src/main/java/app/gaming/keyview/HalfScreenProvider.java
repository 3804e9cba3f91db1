/*
 * Supplies the half-screen delegate; views check it for null before using it.
 */
package app.gaming.keyview;

public interface HalfScreenProvider {

    HalfScreenDelegate getHalfScreenDelegate();
}
