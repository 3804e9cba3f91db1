/*
 * Switches a key view's secondary display text on or off.
 */
package app.gaming.keyview;

public interface DisplayToggleListener {

    void setTextShown(boolean enableText);
}
