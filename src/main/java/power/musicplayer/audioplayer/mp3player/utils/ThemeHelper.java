package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The theme engine key of the current theme: "dark_theme" when the dark theme setting is on,
 * else "light_theme".
 */
public class ThemeHelper {

    public static String getThemeKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", false)
                ? "dark_theme" : "light_theme";
    }
}
