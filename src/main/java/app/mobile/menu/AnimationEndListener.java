/*
 * An animator listener for the mobile menu whose end-of-animation callback takes no action.
 */
package app.mobile.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimationEndListener extends AnimatorListenerAdapter {

  public AnimationEndListener(MobileMenuHandler handler) {
  }

  @Override
  public void onAnimationEnd(Animator animation) {
  }
}
