/*
 * Resets the equalizer settings, opens the equalizer screen, switches it on and drags the first
 * band slider to its top, then checks that the settings now hold the switch, preset 0 and every
 * band level. The settings object is fetched before the screen is built, so the reset values are
 * in place when the screen reads them.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.EqualizerSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Test
    public void movingABandStoresEveryLevelAsTheCustomPreset() {
        // The settings object outlives a single screen, so it is reset first: off, no stored band
        // levels, and preset 2, which lets the assertion of preset 0 show that moving a band
        // changed it.
        EqualizerSettings settings = EqualizerSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setEnabled(false);
        settings.setBandLevels("");
        settings.setPreset(2);
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();

        ((SwitchCompat) activity.findViewById(R.id.equalizer_enabled)).setChecked(true);
        LinearLayout bands = activity.findViewById(R.id.equalizer_bands);
        // The band sliders sit in this layout after a leading child, so index 1 is the first band.
        SeekBar first = (SeekBar) bands.getChildAt(1);
        first.setProgress(first.getMax());
        // setProgress alone does not mark the change as the user's, so the listener is called
        // directly with fromUser true.
        shadowOf(first).getOnSeekBarChangeListener().onProgressChanged(first, first.getMax(), true);
        // Runs the work the listener posted to the main thread before the settings are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.isEnabled());
        assertEquals(0, settings.getPreset());
        // No usable equalizer here: five flat bands over -1500..1500 millibels, the first at the top.
        assertEquals("1500;0;0;0;0", settings.getBandLevels());
    }
}
