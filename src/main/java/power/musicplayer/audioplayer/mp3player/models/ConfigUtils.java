package power.musicplayer.audioplayer.mp3player.models;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

/**
 * The theme palette. The primary "colours" 1 to 3 are not colours but picture themes, whose
 * screens need their window set up with the picture.
 */
public class ConfigUtils {

    private static final int[] THEME_COLORS = {1, 2, 3, 0xFFFFFFFF, 0xFF212121, 0xFFF44336,
            0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF009688, 0xFF4CAF50, 0xFFFF9800,
            0xFF795548};

    public static boolean isDarkTheme(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", false);
    }

    public static int[] getThemeColors(Context context) {
        return THEME_COLORS.clone();
    }

    /**
     * The activity theme that goes with each colour of getThemeColors.
     */
    public static int[] getThemeStyles(Context context) {
        int[] styles = new int[THEME_COLORS.length];
        for (int i = 0; i < styles.length; i++) {
            styles[i] = isPicture(THEME_COLORS[i]) ? R.style.AppThemeDark : R.style.AppThemeLight;
        }
        return styles;
    }

    public static boolean isPicture(int colorValue) {
        return colorValue >= 1 && colorValue <= 3;
    }

    /**
     * The picture of a picture theme (1 to 3), 0 for a plain colour.
     */
    public static int getPreviewBackground(int colorValue) {
        switch (colorValue) {
            case 1:
                return R.drawable.theme_picture_1;
            case 2:
                return R.drawable.theme_picture_2;
            case 3:
                return R.drawable.theme_picture_3;
            default:
                return 0;
        }
    }

    /**
     * True when the current theme is a picture theme, whose window shows the picture.
     */
    public static boolean needsConfig(Activity activity) {
        String key = ThemeHelper.getThemeKey(activity);
        return isPicture(com.afollestad.appthemeengine.Config.primaryColor(activity, key));
    }
}
