/*
 * Gives a view a brief pulse when it gains focus: it grows by ten percent around its centre over
 * 300 ms, then shrinks back over 200 ms. setupFocusAnimation makes the view focusable and attaches
 * a FocusListener. That listener owns one FocusAnimation and replays the same set on each focus
 * gain.
 */
package app.upgrade;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class FocusAnimation {

    public final AnimationSet animationSet;

    public FocusAnimation() {
        // Passing true makes both scales share one interpolator.
        animationSet = new AnimationSet(true);
        // scale up
        ScaleAnimation scaleUp = new ScaleAnimation(1.00f, 1.10f,
                1.00f, 1.10f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setDuration(300);
        animationSet.addAnimation(scaleUp);
        // scale down
        ScaleAnimation scaleDown = new ScaleAnimation(1.00f, 1.00f / 1.1f,
                1.00f, 1.00f / 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Starting at 300 ms, the shrink runs right after the grow. Its 1/1.1 factor combined with
        // the earlier 1.10 gives a net scale of 1.10 × (1/1.1) = 1.0.
        scaleDown.setStartOffset(300);
        scaleDown.setDuration(200);
        animationSet.addAnimation(scaleDown);
    }

    public static void setupFocusAnimation(View view) {
        view.setFocusable(true);
        view.setOnFocusChangeListener(new FocusListener());
    }

    public static class FocusListener implements View.OnFocusChangeListener {
        public final FocusAnimation animator;

        public FocusListener() {
            animator = new FocusAnimation();
        }

        /**
         * Acts only when focus is gained; losing focus starts nothing.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (v != null) {
                    v.startAnimation(animator.animationSet);
                }
            }
        }
    }

}
