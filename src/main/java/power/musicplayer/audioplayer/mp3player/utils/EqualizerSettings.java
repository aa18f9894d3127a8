/*
 * Keeps the audio-effect settings in their own private preferences file, "equalizer", through one
 * shared instance. Each getter returns a fixed default when nothing is stored: off, preset 0,
 * empty band levels and zero strengths. Each setter writes one key through apply, and registered
 * listeners hear each changed key.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored audio effects: on/off, the equalizer preset (0 = the stored band levels, n = the
 * device's preset n - 1), the band levels in millibels joined by ";", bass boost and virtualizer
 * strength (0-1000) and the reverb preset (0 = none). The playback service applies them.
 */
public class EqualizerSettings extends BasePreferences {

    private static EqualizerSettings instance;

    private EqualizerSettings(Context context) {
        super(context);
    }

    /**
     * Synchronized so that two first calls made at once still build only one instance; the
     * application context is kept because the instance lives as long as the process.
     */
    public static synchronized EqualizerSettings getInstance(Context context) {
        if (instance == null) {
            instance = new EqualizerSettings(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected void init(Context context) {
        // Replaces the preferences file with the "equalizer" file, so these keys never mix with
        // the app's other settings.
        prefs = context.getSharedPreferences("equalizer", Context.MODE_PRIVATE);
    }

    /**
     * The listener is called with the changed key, for example "preset" or "band_levels";
     * unregisterListener must be given the same object to stop it.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public boolean isEnabled() {
        return getBoolean("enabled", false);
    }

    public void setEnabled(boolean enabled) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        putBoolean("enabled", enabled).apply();
    }

    public int getPreset() {
        return getInt("preset", 0);
    }

    public void setPreset(int preset) {
        putInt("preset", preset).apply();
    }

    /**
     * Gives "" until levels are first saved, so callers must handle an empty string before
     * splitting on ";".
     */
    public String getBandLevels() {
        return getString("band_levels", "");
    }

    public void setBandLevels(String levels) {
        putString("band_levels", levels).apply();
    }

    public int getBassStrength() {
        return getInt("bass_strength", 0);
    }

    public void setBassStrength(int strength) {
        putInt("bass_strength", strength).apply();
    }

    public int getVirtualizerStrength() {
        return getInt("virtualizer_strength", 0);
    }

    public void setVirtualizerStrength(int strength) {
        putInt("virtualizer_strength", strength).apply();
    }

    public int getReverbPreset() {
        return getInt("reverb_preset", 0);
    }

    public void setReverbPreset(int preset) {
        putInt("reverb_preset", preset).apply();
    }
}
