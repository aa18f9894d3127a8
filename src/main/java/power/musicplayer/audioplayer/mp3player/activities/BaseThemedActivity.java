package power.musicplayer.audioplayer.mp3player.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.afollestad.appthemeengine.ATEActivity;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.models.ConfigUtils;
import power.musicplayer.audioplayer.mp3player.utils.LanguageUtils;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

/**
 * A screen coloured by the theme engine, in the chosen language; a picture theme also puts its
 * picture behind the window.
 */
public class BaseThemedActivity extends ATEActivity {

    private static final int[] STATUS_COLORS = {R.color.status_theme_bg1, R.color.status_theme_bg2,
            R.color.status_theme_bg3};

    /** The screen opens under the language chosen in the settings. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUtils.applyLanguage(base, Preferences.getInstance(base).getLanguage()));
    }

    public void applyConfig(Activity activity) {
        int value = com.afollestad.appthemeengine.Config.primaryColor(activity, ThemeHelper.getThemeKey(activity));
        if (!ConfigUtils.isPicture(value)) {
            return;
        }
        activity.getWindow().setBackgroundDrawableResource(ConfigUtils.getPreviewBackground(value));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, STATUS_COLORS[value - 1]));
        }
    }
}
