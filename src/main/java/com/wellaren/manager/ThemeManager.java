/*
 * Reads both theme values from string resources once, at construction. The fields stay public and
 * mutable, so a change is seen by screens that read them afterwards.
 */
package com.wellaren.manager;

import android.content.Context;

import com.car.diagnostic.repairsouj.R;

/**
 * Holds the theme settings. PrimaryBgColor "DARK" selects the dark layouts; ActionBarBgColor is
 * the action bar's colour.
 */
public final class ThemeManager {
    public final Theme theme = new Theme();

    public ThemeManager(Context context) {
        theme.PrimaryBgColor = context.getString(R.string.theme_primary_bg_color);
        theme.ActionBarBgColor = context.getString(R.string.theme_action_bar_bg_color);
    }

    public static final class Theme {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }
}
