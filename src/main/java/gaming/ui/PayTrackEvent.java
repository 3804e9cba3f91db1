/*
 * An immutable event whose three fields are set once in the constructor; showPay travels alongside
 * from and finish with no logic of its own here.
 */
package gaming.ui;

/**
 * Asks the game screen to open the pay dialog; {@code from} names the entry for tracking, and
 * {@code finish} closes the game afterwards.
 */
public final class PayTrackEvent {
  public final String from;
  public final boolean finish;
  public final boolean showPay;

  public PayTrackEvent(String from, boolean finish, boolean showPay) {
    this.from = from;
    this.finish = finish;
    this.showPay = showPay;
  }
}
