/*
 * Upgrades stored settings from the version recorded in Preferences, then stores the current app
 * version code so the next launch compares against it. Only one branch runs. Below 7, the old
 * equalizer values in the private Service preferences are copied into EqualizerSettings. From 7 to
 * 13, the excluded folder store is reset in the background.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;

import power.musicplayer.audioplayer.mp3player.provider.ExcludedFolderStore;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;

public class PreferenceMigrator {

    public static void migrate(Context context) {
        EqualizerSettings baseEqualizer = EqualizerSettings.getInstance(context);
        final int oldVersion = Preferences.getInstance(context).getCurrentVersion();

        SharedPreferences service = context.getSharedPreferences("Service", Context.MODE_PRIVATE);

        // A fresh install has no stored version, so getCurrentVersion returns 0 and this branch
        // runs with the defaults: enabled true, preset 1, and strengths and reverb 0.
        if (oldVersion < 7) {
            // previous equalizer settings
            boolean v0enable = service.getBoolean("aux_enable", true);
            String v0bandLevels = service.getString("aux_equ_band_level", null);
            int v0preset = service.getInt("aux_equ_preset", 0);
            int v0bassStrength = service.getInt("aux_bass_strength", 0);
            int v0virtualizerStrength = service.getInt("aux_virtualizer_strength", 0);
            int v0reverbPreset = service.getInt("aux_reverb_preset", 0);

            boolean v0equEnable = service.getBoolean("aux_equ_enable", v0enable);
            boolean v0bassEnable = service.getBoolean("aux_bass_enable", v0enable);
            boolean v0virtualizerEnable = service.getBoolean("aux_virtualizer_enable", v0enable);
            boolean v0reverbEnable = service.getBoolean("aux_reverb_enable", v0enable);

            // migrate them
            baseEqualizer.setEnabled(v0enable);
            // The new preset index is one higher than the old one, so an old 0 becomes 1.
            baseEqualizer.setPreset(v0preset + 1);
            if (!TextUtils.isEmpty(v0bandLevels)) {
                // Band levels change from comma- to semicolon-separated, so "300,-150,0" becomes
                // "300;-150;0"; an empty or missing value leaves the current levels as they are.
                baseEqualizer.setBandLevels(v0bandLevels.replace(",", ";"));
            }
            baseEqualizer.setBassStrength(v0bassStrength);
            baseEqualizer.setVirtualizerStrength(v0virtualizerStrength);
            baseEqualizer.setReverbPreset(v0reverbPreset);
        } else if (oldVersion < 14) {
            BackgroundExecutor.execute(() -> {
                ExcludedFolderStore.getInstance()
                        .update(context, DefaultExcludedFolders.get(), Collections.emptyList());
            });
        }

        Preferences.getInstance(context).setCurrentVersion(AppUtils.getVersionCode(context));
    }
}
