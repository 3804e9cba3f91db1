package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The quality row of the cloud-phone menu. */
public class MobileMenuQualityView extends FrameLayout {

    public MobileMenuQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stream quality changed (both null: re-read it, e.g. "auto" after a reconnect). */
    public static final class QualityEvent {
        public final String quality;
        public final String label;

        public QualityEvent(String quality, String label) {
            this.quality = quality;
            this.label = label;
        }
    }

    /** Asks the running game to switch to "auto" quality; one of the two runs when it is done. */
    public static final class SwitchAutoQualityEvent {
        public final Runnable onSuccess;
        public final Runnable onFail;

        public SwitchAutoQualityEvent(Runnable onSuccess, Runnable onFail) {
            this.onSuccess = onSuccess;
            this.onFail = onFail;
        }
    }
}
