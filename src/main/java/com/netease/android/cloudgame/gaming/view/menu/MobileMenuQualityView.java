/*
 * Finds quality items anywhere in its view tree by their String tags and wires them once after
 * inflation. A tap goes through select, which asks the game session to switch and then records the
 * quality. setQuality keeps the current and previous values and restyles the tree. setAutoQuality
 * also sets the auto flag; while it is on, the item tagged "auto" is marked instead of the actual
 * quality. The nested event classes are the bus messages for auto and manual quality changes.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import gaming.touch.ActivityUtils;

/** The quality row of the cloud-phone menu. */
public class MobileMenuQualityView extends FrameLayout {

    public MobileMenuQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The quality shown before the current one (null: none yet). */
    private String lastQuality;
    /**
     * The current quality, which stays null until the first setQuality.
     */
    private String quality;
    /**
     * While this is true, markSelected highlights the item tagged "auto", whatever quality holds.
     */
    private boolean autoQuality;

    /** Children tagged with a quality key ("low", "high", ...) switch the running game to it on tap and show it selected. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindItems(this);
    }

    private void bindItems(View view) {
        // A view with a String tag counts as an item, and its children are not searched. Any other
        // view that is a group is searched recursively.
        if (view.getTag() instanceof String) {
            view.setOnClickListener(v -> select((String) v.getTag()));
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) bindItems(group.getChildAt(i));
        }
    }

    public void select(String key) {
        app.gaming.GameSession session = ActivityUtils.getGameSession(getContext());
        // Nothing happens without a session, with a null key, or when the key is already current.
        // This means tapping the selected item again sends no second request.
        if (session != null && key != null && !key.equals(quality)) {
            session.setQuality(key, null);
            setQuality(key);
        }
    }

    /** Marks the current quality's item selected. */
    public void setQuality(String quality) {
        // A null or repeated quality is ignored, which stops lastQuality from being overwritten by
        // a repeat. For example, "high" followed by "high" leaves lastQuality unchanged.
        if (quality == null || quality.equals(this.quality)) return;
        // For example, "low" followed by "high" makes lastQuality "low" and quality "high".
        lastQuality = this.quality;
        this.quality = quality;
        markSelected(this);
    }

    private void markSelected(View view) {
        if (view.getTag() instanceof String) {
            // With autoQuality true and quality "high", only the item tagged "auto" ends up
            // selected.
            view.setSelected(view.getTag().equals(autoQuality ? "auto" : quality));
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) markSelected(group.getChildAt(i));
        }
    }

    public String getLastQuality() {
        return lastQuality;
    }

    /** Auto quality on (autoValue) with the quality it picked now. */
    public void setAutoQuality(String quality, boolean autoValue) {
        autoQuality = autoValue;
        setQuality(quality);
        // markSelected runs again here because setQuality returns early when the quality is
        // unchanged, and a change to the auto flag alone still has to restyle the items.
        markSelected(this);
    }

    /** The auto-quality state changed: quality now in use, autoValue whether auto is on. */
    public static final class AutoQualityEvent {
        public final String quality;
        public final boolean autoValue;

        public AutoQualityEvent(String quality, boolean autoValue) {
            this.quality = quality;
            this.autoValue = autoValue;
        }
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
