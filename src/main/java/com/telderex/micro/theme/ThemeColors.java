/*
 * Resolves the theme colour in a fixed order: first the in-memory field, then the themeColor pref
 * parsed as a decimal int, then DEFAULT_THEME_COLOR. A parsed pref value is cached in the field.
 */
package com.telderex.micro.theme;

import android.content.Context;
import android.text.TextUtils;

import com.telderex.micro.mask.MaskColorUtil;
import com.telderex.micro.tools.SharePrefsUtil;

/** Theme colour (MicroManager.setThemeColor, kept in prefs) and loading background colour. */
public class ThemeColors {
    public static final int DEFAULT_THEME_COLOR = 0xFF2A8CFF;
    /** 0 = not set. */
    public static int themeColor;
    /** Background colour behind the loading animation; 0 = not set. */
    public static int loadBackground;

    public static int getThemeColor(Context context) {
        if (themeColor != 0) return themeColor;
        // A null context skips prefs; readValue returns "" for an unset key, which isEmpty
        // catches.
        String saved = context == null ? null : SharePrefsUtil.readValue(context, "themeColor");
        if (!TextUtils.isEmpty(saved)) {
            try {
                // Read as signed decimal, e.g. the default 0xFF2A8CFF would be stored as
                // "-13988609"; hex text throws here and falls through to the default.
                return themeColor = Integer.parseInt(saved);
            } catch (NumberFormatException ignored) {
            }
        }
        return DEFAULT_THEME_COLOR;
    }

    /**
     * Gives the same value as MaskColorUtil.getMaskColor.
     */
    public static int getMaskColor(Context context) {
        return MaskColorUtil.getMaskColor(context);
    }
}
