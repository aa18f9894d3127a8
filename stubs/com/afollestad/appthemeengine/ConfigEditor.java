// Part of the App Theme Engine stand-in: writes the theme values of one key (see e, the Config).
// Obtained from Config.edit(Context, key); values are stored on commit().
package com.afollestad.appthemeengine;

import android.content.SharedPreferences;

public final class ConfigEditor {

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    ConfigEditor(SharedPreferences prefs) {
        this.prefs = prefs;
        editor = prefs.edit();
    }

    /** Style resource the ATEActivity applies when the activity has no theme customizer. */
    public ConfigEditor activityTheme(int styleRes) {
        editor.putInt(Config.ACTIVITY_THEME, styleRes);
        return this;
    }

    /** Primary colour; 1, 2 and 3 may be stored as picture-theme sentinels. */
    public ConfigEditor primaryColor(int color) {
        editor.putInt(Config.PRIMARY_COLOR, color);
        return this;
    }

    public ConfigEditor coloredStatusBar(boolean colored) {
        editor.putBoolean(Config.COLORED_STATUS_BAR, colored);
        return this;
    }

    public ConfigEditor coloredNavigationBar(boolean colored) {
        editor.putBoolean(Config.COLORED_NAVIGATION_BAR, colored);
        return this;
    }

    /** 1 dark status bar icons, 2 decided by the bar colour, anything else light icons. */
    public ConfigEditor lightStatusBarMode(int mode) {
        editor.putInt(Config.LIGHT_STATUS_BAR_MODE, mode);
        return this;
    }

    /** Stores the values now; open ATEActivities with this key recreate themselves when resumed. */
    public void commit() {
        editor.putLong(Config.REVISION, prefs.getLong(Config.REVISION, 0) + 1).commit();
    }
}
