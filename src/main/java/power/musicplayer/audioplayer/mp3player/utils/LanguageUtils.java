package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The languages the user can choose in the settings; index -1 (none chosen) follows the device.
 */
public class LanguageUtils {

    public static final String[] languages = {"English", "Español"};
    private static final Locale[] locales = {Locale.ENGLISH, new Locale("es")};

    /**
     * A context whose resources use the chosen language, for attachBaseContext.
     */
    public static Context applyLanguage(Context base, int index) {
        if (index < 0 || index >= locales.length) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locales[index]);
        return base.createConfigurationContext(config);
    }

    /**
     * Switches the process default and the application's resources to the chosen language.
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context, int index) {
        if (index < 0 || index >= locales.length) {
            return;
        }
        Locale.setDefault(locales[index]);
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locales[index]);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
