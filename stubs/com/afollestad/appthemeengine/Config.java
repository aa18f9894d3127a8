// Stand-in for App Theme Engine's Config (not served by any registry).
// Theme values are kept per theme key ("light_theme", "dark_theme") in one SharedPreferences file per
// key; every getter falls back to a default for that key. Primary colour values 1, 2 and 3 are the
// app's picture-theme sentinels: primaryColor() returns them as stored, the derived values treat them as dark grey.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.afollestad.appthemeengine.util.ColorUtil;

public final class Config {

    static final String LIGHT_THEME = "light_theme";
    static final String DARK_THEME = "dark_theme";

    static final String ACTIVITY_THEME = "activity_theme";
    static final String PRIMARY_COLOR = "primary_color";
    static final String ACCENT_COLOR = "accent_color";
    static final String TEXT_COLOR_PRIMARY = "text_color_primary";
    static final String TEXT_COLOR_SECONDARY = "text_color_secondary";
    static final String COLORED_STATUS_BAR = "colored_status_bar";
    static final String COLORED_NAVIGATION_BAR = "colored_navigation_bar";
    static final String LIGHT_STATUS_BAR_MODE = "light_status_bar_mode";
    static final String LIGHT_TOOLBAR_MODE = "light_toolbar_mode";
    static final String TOAST_COLOR = "toast_color";
    static final String ICON_COLOR = "icon_color";
    static final String TOOLBAR_ICON_COLOR = "toolbar_icon_color";
    static final String REVISION = "revision";

    /** Light status bar modes as the callers read lightStatusBarMode(): 1 dark icons, 2 decided by the bar colour, else light icons. */
    public static final int LIGHT_STATUS_BAR_ON = 1;
    public static final int LIGHT_STATUS_BAR_AUTO = 2;
    /** Light toolbar modes as the callers read lightToolbarMode(): 1 means a light toolbar (black text), 2 a dark one. */
    public static final int LIGHT_TOOLBAR_ON = 1;
    public static final int LIGHT_TOOLBAR_OFF = 2;

    static final int DEFAULT_LIGHT_PRIMARY = 0xFF2196F3;
    static final int DEFAULT_DARK_PRIMARY = 0xFF303030;
    /** The colour the apply code uses in place of a picture-theme sentinel. */
    static final int PICTURE_THEME_COLOR = 0xFF424242;

    private Config() {
    }

    /** Starts editing the values of one theme key; nothing is stored before commit()/apply(). */
    public static ConfigEditor edit(Context context, String key) {
        return new ConfigEditor(prefs(context, key));
    }

    static SharedPreferences prefs(Context context, String key) {
        return context.getSharedPreferences("ate_config_" + (key == null ? LIGHT_THEME : key),
                Context.MODE_PRIVATE);
    }

    static boolean isDark(String key) {
        return DARK_THEME.equals(key);
    }

    /** True for the primary "colours" 1, 2 and 3, which name picture themes. */
    static boolean isPictureTheme(int primaryColor) {
        return primaryColor >= 1 && primaryColor <= 3;
    }

    /** The primary colour with a picture-theme sentinel replaced by a dark grey. */
    static int usablePrimaryColor(Context context, String key) {
        int primary = primaryColor(context, key);
        return isPictureTheme(primary) ? PICTURE_THEME_COLOR : primary;
    }

    private static int getInt(Context context, String key, String name, int fallback) {
        return context == null ? fallback : prefs(context, key).getInt(name, fallback);
    }

    private static boolean getBoolean(Context context, String key, String name, boolean fallback) {
        return context == null ? fallback : prefs(context, key).getBoolean(name, fallback);
    }

    private static boolean has(Context context, String key, String name) {
        return context != null && prefs(context, key).contains(name);
    }

    /** Activity style stored by the editor, 0 when none. */
    static int activityTheme(Context context, String key) {
        return getInt(context, key, ACTIVITY_THEME, 0);
    }

    /** Count of commits for this key, 0 when never edited. */
    static long revision(Context context, String key) {
        return context == null ? 0 : prefs(context, key).getLong(REVISION, 0);
    }

    /** Primary colour (may be a picture-theme sentinel 1..3). */
    public static int primaryColor(Context context, String key) {
        return getInt(context, key, PRIMARY_COLOR, isDark(key) ? DEFAULT_DARK_PRIMARY : DEFAULT_LIGHT_PRIMARY);
    }

    /** Accent colour. */
    public static int accentColor(Context context, String key) {
        return getInt(context, key, ACCENT_COLOR, isDark(key) ? 0xFF03A9F4 : 0xFFFF4081);
    }

    /** Primary text colour. */
    public static int textColorPrimary(Context context, String key) {
        return getInt(context, key, TEXT_COLOR_PRIMARY, isDark(key) ? Color.WHITE : 0xDE000000);
    }

    /** Secondary text colour. */
    public static int textColorSecondary(Context context, String key) {
        return getInt(context, key, TEXT_COLOR_SECONDARY, isDark(key) ? 0xB3FFFFFF : 0x8A000000);
    }

    /** Whether the status bar takes the (darkened) primary colour. */
    public static boolean coloredStatusBar(Context context, String key) {
        return getBoolean(context, key, COLORED_STATUS_BAR, true);
    }

    /** Whether the navigation bar takes the primary colour. */
    public static boolean coloredNavigationBar(Context context, String key) {
        return getBoolean(context, key, COLORED_NAVIGATION_BAR, false);
    }

    /** Light status bar mode: 1 dark icons, 2 decided by the bar colour, anything else light icons. */
    public static int lightStatusBarMode(Context context, String key) {
        return getInt(context, key, LIGHT_STATUS_BAR_MODE, LIGHT_STATUS_BAR_AUTO);
    }

    /** Light toolbar mode: 1 for a light toolbar (black text), 2 otherwise; by default from the primary colour. */
    public static int lightToolbarMode(Context context, String key) {
        if (has(context, key, LIGHT_TOOLBAR_MODE)) {
            return getInt(context, key, LIGHT_TOOLBAR_MODE, LIGHT_TOOLBAR_OFF);
        }
        return ColorUtil.isColorLight(usablePrimaryColor(context, key)) ? LIGHT_TOOLBAR_ON : LIGHT_TOOLBAR_OFF;
    }

    /** Toast background colour; by default the primary colour. */
    public static int toastColor(Context context, String key) {
        if (has(context, key, TOAST_COLOR)) {
            return getInt(context, key, TOAST_COLOR, PICTURE_THEME_COLOR);
        }
        return usablePrimaryColor(context, key);
    }

    /** Icon tint for list rows (popup buttons, handles, unchecked marks). */
    public static int iconColor(Context context, String key) {
        return getInt(context, key, ICON_COLOR, isDark(key) ? Color.WHITE : 0x8A000000);
    }

    /** Icon colour on the toolbar; by default black on a light toolbar, white otherwise. */
    public static int toolbarIconColor(Context context, String key) {
        if (has(context, key, TOOLBAR_ICON_COLOR)) {
            return getInt(context, key, TOOLBAR_ICON_COLOR, Color.WHITE);
        }
        return lightToolbarMode(context, key) == LIGHT_TOOLBAR_ON ? Color.BLACK : Color.WHITE;
    }
}
