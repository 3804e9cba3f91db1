/*
 * A tap on a child reads its tag as a quality string, asks the menu's game session to switch to it
 * with a null second argument, and marks that child selected. setHandle must run before any tap so
 * that menu is set.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.mobile.menu.GamingMenu;

/** The PC menu's stream quality row; each child's tag is a quality sent to the game on tap. */
public class MenuQualityView extends LinearLayout implements View.OnClickListener {
    public GamingMenu menu;

    public MenuQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandle(GamingMenu menu) {
        this.menu = menu;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    /** Marks the current quality. */
    public void setQuality(String quality) {
        for (int i = 0; i < getChildCount(); i++) {
            // String.valueOf turns a missing tag into "null", so untagged children are not
            // selected for a real quality. A null quality selects nothing.
            getChildAt(i).setSelected(String.valueOf(getChildAt(i).getTag()).equals(quality));
        }
    }

    @Override
    public void onClick(View v) {
        String quality = String.valueOf(v.getTag());
        menu.gamingSession.setQuality(quality, null);
        setQuality(quality);
    }
}
