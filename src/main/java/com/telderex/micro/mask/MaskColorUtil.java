/*
 * Picks the mask colour: a colour set here wins, otherwise ThemeColors supplies the theme colour.
 */
package com.telderex.micro.mask;

import android.content.Context;

import com.telderex.micro.theme.ThemeColors;

/** Colour of the progress masks: the theme colour unless set on its own. */
public class MaskColorUtil {
    /** 0 = follow the theme colour. */
    public static int maskColor;

    public static int getMaskColor(Context context) {
        // Because 0 means unset, a fully transparent colour of 0 can't be chosen here.
        return maskColor != 0 ? maskColor : ThemeColors.getThemeColor(context);
    }
}
