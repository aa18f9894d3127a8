/*
 * Checks the settings migration that runs when the app starts after an update. Each test writes
 * old settings, stores an earlier "CurrentVersion" in the default shared preferences and calls the
 * application's onCreate again to act as a fresh process start. The first test follows the
 * equalizer settings moved from the "Service" preferences and checks that a second start leaves
 * later choices alone; the second checks that after an update from version 10 a song under the
 * Ringtones folder stays out of the library while one under Music is listed.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The app's start after an update carries the settings of the earlier version over, once. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceMigratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The settings of the version updated from, then the app's process starts over them. */
    private void startAfterUpdateFrom(int version) {
        // commit writes synchronously, so the onCreate that follows reads the stored version.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("CurrentVersion", version).commit();
        app.onCreate();
    }

    @Test
    public void anUpdateFromBeforeVersion7CarriesTheEqualizerSettingsOverOnce() {
        // The old equalizer keys, with values that each show up changed or kept after migration.
        app.getSharedPreferences("Service", 0).edit().putBoolean("aux_enable", false)
                .putString("aux_equ_band_level", "100,-200").putInt("aux_equ_preset", 2)
                .putInt("aux_bass_strength", 300).putInt("aux_reverb_preset", 4).commit();
        startAfterUpdateFrom(5);
        EqualizerSettings settings = EqualizerSettings.getInstance(app);
        assertFalse(settings.isEnabled());
        // Worked values: the band list "100,-200" comes back with ";" between the levels, and the
        // stored preset 2 comes back as 3.
        assertEquals("100;-200", settings.getBandLevels());
        assertEquals(3, settings.getPreset());
        assertEquals(300, settings.getBassStrength());
        assertEquals(4, settings.getReverbPreset());
        // The stored version becomes the current version code, which is what keeps the next start
        // from migrating again.
        assertEquals(AppUtils.getVersionCode(app), Preferences.getInstance(app).getCurrentVersion());

        // The next start takes no branch: what the user chose since stays.
        settings.setPreset(0);
        // This start finds the current version stored, so the preset the user set to 0 is not
        // overwritten.
        app.onCreate();
        assertEquals(0, EqualizerSettings.getInstance(app).getPreset());
    }

    @Test
    public void anUpdateFromVersions7To13KeepsTheDefaultFoldersOutOfTheLibrary() throws Exception {
        File storage = folder.getRoot();
        // With external storage at the temporary root, Music and Ringtones sit where the default
        // folders are looked for.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        TestMedia.song(new File(storage, "Music"), "a.mp3", "Alpha", "Ann", "One", "Pop", 1, 2001, 10);
        TestMedia.song(new File(storage, "Ringtones"), "r.mp3", "Ring", "Ann", "One", "Pop", 2, 2001, 10);
        // Both songs are in the media library before the start, so only the migration can leave
        // one out.
        TestMedia.addFolder(TestMedia.install(), storage);
        // A trampoline IO scheduler loads the library on the calling thread during onCreate, so
        // blockingFirst sees the filtered list; TestApp resets the plugins after the test.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        startAfterUpdateFrom(10);

        List<String> titles = new ArrayList<>();
        for (Song song : MusicRepository.getInstance().getSongs().blockingFirst()) titles.add(song.title);
        // Only the Music song remains; the Ringtones one is filtered out.
        assertEquals("[Alpha]", titles.toString());
    }
}
