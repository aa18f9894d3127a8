/*
 * Robolectric tests of the player that the service opens over the lock screen when the screen goes
 * off. setUp runs RxJava's io, single and new-thread work in place and moves computation work onto
 * a TestScheduler that only the test advances. It then installs a media library of two songs,
 * creates the service and starts playing from Alpha. screenOff sends the screen-off broadcast and
 * builds whatever activity the app started from its intent. The tests cover the song display and
 * the controls, a swipe that dismisses the player, and the menu option that turns the feature off.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock-screen player over two 20-second songs, Alpha and Beta, opened as the screen goes off. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Computation work, such as what a seek sets off, moves only when this clock is advanced.
     */
    private final TestScheduler time = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setSingleSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        new Preferences(app); // binds the settings of this test's application
        File dir = folder.newFolder("music");
        TestMedia.song(dir, "a.mp3", "Alpha", "Ann", "One", "Pop", 1, 2001, 20);
        TestMedia.song(dir, "b.mp3", "Beta", "Ben", "Two", "Pop", 2, 2002, 20);
        TestMedia.addFolder(TestMedia.install(), dir);
        Robolectric.buildService(MusicService.class).create();
        // Starts the queue at index 0, so Alpha is the song that plays.
        MusicController.play(app, TestMedia.ids(app), 0, -1, AppUtils.SourceType.NA, false);
        idle(0);
    }

    /**
     * Runs the main-looper tasks that fall due within ms milliseconds, moving the looper clock
     * forward by that much.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Turns the screen off and opens the screen the service started. */
    private LockScreenActivity screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // No started activity means the service did not react to the screen going off;
        // theMenuTurnsTheFeatureOff relies on this null.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) return null;
        // The activity is built from the intent the service sent, so it sees that intent's extras;
        // the 100 ms idle lets its posted UI updates run.
        LockScreenActivity lockScreen = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        idle(100);
        return lockScreen;
    }

    private String text(LockScreenActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOffShowsTheSongWithControlsUntilUnlocked() {
        LockScreenActivity lock = screenOff();
        assertEquals("Alpha", text(lock, R.id.tv_song_title));
        assertEquals(" - Ann", text(lock, R.id.tv_song_artist));
        assertEquals("0:20", text(lock, R.id.tv_song_duration));
        // The clock text depends on the real time of day, so only its HH:mm shape is checked.
        assertTrue(text(lock, R.id.tv_time).matches("\\d\\d:\\d\\d"));
        SeekBar bar = lock.findViewById(R.id.sb_song_progress);
        // The bar counts milliseconds: the 20-second song gives a maximum of 20010, and a move to
        // 12000 below shows as "0:12".
        assertEquals(20010, bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 12000, true);
        idle(0);
        // The seek reaches the player only after the test clock moves on, so 20 ms are advanced
        // before the position is read.
        time.advanceTimeBy(20, TimeUnit.MILLISECONDS);
        idle(0);
        assertEquals(12000, MusicController.getPosition());
        assertEquals("0:12", text(lock, R.id.tv_song_position));

        lock.findViewById(R.id.iv_btn_next).performClick();
        idle(100);
        assertEquals("Beta", text(lock, R.id.tv_song_title));
        // Pausing Beta and then pressing previous shows that previous starts playback again, as
        // the isPlaying check below confirms.
        lock.findViewById(R.id.iv_btn_play_pause).performClick();
        idle(100);
        assertFalse(MusicController.isPlaying());
        lock.findViewById(R.id.iv_btn_pre).performClick();
        idle(100);
        assertEquals("Alpha", text(lock, R.id.tv_song_title));
        assertTrue(MusicController.isPlaying());

        // The user-present broadcast marks the device as unlocked, and the lock screen must then
        // finish.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(0);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void slidingTheDrawerAwayCloses() {
        LockScreenActivity lock = screenOff();
        // A finger slides the player off to the right; the drawer settles away as frames draw.
        DrawerLayout drawer = (DrawerLayout) lock.findViewById(R.id.drawer_layout);
        // The press starts at x 10 and moves right in steps of 30 to x 310, ten moves in all, then
        // lifts there.
        long t = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        for (int x = 40; x <= 310; x += 30) {
            drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 20, 0));
        }
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 310, 20, 0));
        // Up to 30 frames of 16 ms, about half a second, step the drawer's settle animation by
        // hand, stopping early once the activity is finishing.
        for (int frame = 0; frame < 30 && !lock.isFinishing(); frame++) {
            idle(16);
            drawer.computeScroll();
        }
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theMenuTurnsTheFeatureOff() {
        LockScreenActivity lock = screenOff();
        lock.findViewById(R.id.iv_popup_menu).performClick();
        // The menu button's dialog is the latest one shown; its positive button turns the feature
        // off.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);
        assertTrue(lock.isFinishing());
        assertFalse(Preferences.getInstance(app).isScreenLockPlay());
        // With the preference off, the screen-off broadcast starts no activity, so screenOff
        // returns null.
        assertNull(screenOff());
    }
}
