/*
 * A plain FrameLayout that has only the inflation constructor and adds no behaviour of its own.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The in-game menu's layout; the key editor bar is placed in it when it is beside the key layout. */
public class MenuView extends FrameLayout {
    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
