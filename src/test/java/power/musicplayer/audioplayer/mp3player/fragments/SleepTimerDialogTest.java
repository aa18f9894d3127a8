/*
 * Checks the drawer's sleep timer against real playback in MusicService. setUp gives the single
 * song a 20-minute length through ShadowMediaPlayer so it outlasts the timer, starts the service
 * and playback, then opens MainActivity. choose opens the timer dialog from the drawer and clicks
 * the row with the given text. Each test then destroys the activity and advances main-looper time,
 * so only the service can stop playback.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sleep timer, opened from the home screen's drawer while a 20-minute song plays. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> home;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Trampoline runs io work inline, so the song scan and playback start finish within setUp.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        File dir = folder.newFolder("music");
        File song = TestMedia.song(dir, "a.mp3", "Alpha", "Ann", "One", "Pop", 1, 2001, 1);
        TestMedia.addFolder(TestMedia.install(), dir);
        // Registers 20 * 60000 = 1,200,000 ms for this file, so the song is still playing after
        // the 15-minute timer fires.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(20 * 60000, 0));
        // Creates the playback service before MusicController.play is called.
        Robolectric.buildService(MusicService.class).create();
        MusicController.play(app, TestMedia.ids(app), 0, -1, AppUtils.SourceType.NA, false);
        // idle(0) runs only tasks already due, leaving any later timers queued.
        idle(0);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        idle(0);
    }

    private void idle(long ms) {
        // idleFor moves the main looper clock forward by ms and runs every task due by then, which
        // is how minutes pass instantly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Picks the drawer's sleep timer entry, then the row with this text. */
    private void choose(String row) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sleep_timer, 0);
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.getWindow().getDecorView();
        // Only these three rows are checked; a text on none of them clicks nothing, leaving the
        // dialog open and failing the assertion below.
        for (int id : new int[]{R.id.tv_off, R.id.tv_item1, R.id.tv_item5}) {
            TextView option = view.findViewById(id);
            // A click applies the choice and closes the dialog.
            if (option.getText().toString().equals(row)) option.performClick();
        }
        idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fifteenMinutesStopThePlaybackAndSaySo() {
        choose("15 minutes");
        // The prompt on the main window confirms the chosen time.
        assertEquals("Music stops in 15 minutes", ((TextView) main.getWindow().findViewById(R.id.tv_prompt)).getText().toString());
        // With the activity gone, the timer must run in the service.
        home.pause().stop().destroy();
        // After 14 of the 15 minutes the song still plays; one more minute passes the deadline and
        // stops it.
        idle(14 * 60000);
        assertTrue(MusicController.isPlaying());
        idle(60000);
        assertFalse(MusicController.isPlaying());
    }

    @Test
    public void offCancelsTheTimer() {
        choose("15 minutes");
        // Choosing Off while a timer runs cancels it.
        choose("Off");
        home.pause().stop().destroy();
        // 16 minutes is past where the cancelled timer would have fired.
        idle(16 * 60000);
        assertTrue(MusicController.isPlaying());
    }
}
