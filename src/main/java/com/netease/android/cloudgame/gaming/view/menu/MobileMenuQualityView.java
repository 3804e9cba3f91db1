package com.netease.android.cloudgame.gaming.view.menu;

/** The cloud-phone quality menu's events. */
public final class MobileMenuQualityView {
    private MobileMenuQualityView() {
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
