package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PreferenceMigratorTest {

    @Test
    public void theOldEqualizerSettingsMoveToEqualizerSettings() {
        Context context = RuntimeEnvironment.getApplication();
        new Preferences(context);
        context.getSharedPreferences("Service", 0).edit().putBoolean("aux_enable", false)
                .putString("aux_equ_band_level", "100,-200").putInt("aux_equ_preset", 2)
                .putInt("aux_bass_strength", 300).putInt("aux_reverb_preset", 4).commit();
        PreferenceMigrator.migrate(context);
        EqualizerSettings settings = EqualizerSettings.getInstance(context);
        assertFalse(settings.isEnabled());
        assertEquals("100;-200", settings.getBandLevels());
        assertEquals(3, settings.getPreset());
        assertEquals(300, settings.getBassStrength());
        assertEquals(4, settings.getReverbPreset());
    }
}
