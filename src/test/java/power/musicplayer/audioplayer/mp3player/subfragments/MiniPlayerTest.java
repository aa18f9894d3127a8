/*
 * Exercises the mini player on MainActivity while MusicService plays three 10-second songs from
 * TestMedia.threeSongs. setUp sends io, single and new-thread RxJava work to trampoline so it runs
 * inline, and computation work to the TestScheduler clock so the progress ticker moves only when a
 * test advances it. It then starts the service and activity and plays the queue from index 0.
 * Helpers read texts and icons by view id, click and idle the main looper, and fling and tap send
 * touch sequences to the card's root view.
 */
package power.musicplayer.audioplayer.mp3player.subfragments;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.activities.NowPlayingActivity;
import power.musicplayer.audioplayer.mp3player.fragments.QueueFragment;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mini player on the home screen over three 10-second songs: Alpha, Beta and Gamma. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Drives every computation-scheduler timer, including the progress ticker, and is only
     * advanced by hand.
     */
    private final TestScheduler clock = new TestScheduler();
    private MainActivity main;
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setSingleSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        TestMedia.threeSongs(folder.newFolder("music"));
        Robolectric.buildService(MusicService.class).create();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three song ids in queue order, Alpha first.
        ids = TestMedia.ids(context);
        MusicController.play(context, ids, 0, -1, AppUtils.SourceType.NA, false);
        idle(0);
    }

    /**
     * idleFor moves the main looper clock by ms and runs every task due by then; idle(0) runs only
     * those due now.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle(0);
    }

    private int icon() {
        // Returns the resource the play_pause drawable was made from, so ic_pause means playing
        // and ic_play means paused.
        return shadowOf(((ImageView) main.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsAndControlsThePlayingSong() throws Exception {
        assertEquals("Alpha", text(R.id.title));
        assertEquals("Ann", text(R.id.artist));
        assertNotNull(((ImageView) main.findViewById(R.id.album_art_nowplayingcard)).getDrawable());
        assertEquals(R.drawable.ic_pause, icon());

        click(R.id.play_pause);
        assertFalse(MusicController.isPlaying());
        // Pausing switches the icon to ic_play.
        assertEquals(R.drawable.ic_play, icon());
        click(R.id.play_pause);
        assertTrue(MusicController.isPlaying());

        click(R.id.next);
        assertEquals("Beta", text(R.id.title));
        // Beta's artist is Ben, unlike Alpha's Ann.
        assertEquals("Ben", text(R.id.artist));
        click(R.id.previous);
        assertEquals("Alpha", text(R.id.title));

        // The queue toggle shows the queue; a cell plays its song; the toggle closes it again.
        click(R.id.iv_open_play_queue);
        // The queue toggle puts QueueFragment in fragment_container.
        Fragment queue = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(queue instanceof QueueFragment);
        RecyclerView cells = (RecyclerView) queue.getView().findViewById(R.id.recyclerview);
        // The queue loads on the app's executor.
        for (int i = 0; i < 2000 && cells.getChildCount() < 3; i++) {
            // Waits up to 2000 rounds of 10 ms sleep plus 20 ms looper time until all three cells
            // are laid out.
            Thread.sleep(10);
            idle(20);
        }
        // Clicking the cell at position 2 plays Gamma.
        cells.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(0);
        assertEquals("Gamma", text(R.id.title));
        click(R.id.iv_open_play_queue);
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof QueueFragment);
    }

    @Test
    public void progressFollowsPlaybackAndSeeking() throws Exception {
        ProgressBar progress = (ProgressBar) main.findViewById(R.id.song_progress_normal);
        // The bar's max is the song length in milliseconds, 10000 for a 10-second song.
        assertEquals(10, progress.getMax() / 1000);
        // Two seconds of looper time move the player's position to at least 2000 ms.
        idle(2000);
        // The ticker's timer runs on this test's clock; ticks count once the player's state has
        // come through its broadcast.
        for (int i = 0; i < 1000 && progress.getProgress() != MusicController.getPosition(); i++) {
            // Each round moves the ticker 500 ms on clock; the loop stops once the bar equals the
            // controller's position, or after 1000 rounds.
            clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
            idle(0);
            Thread.sleep(10);
        }
        assertEquals(MusicController.getPosition(), progress.getProgress());
        assertTrue(progress.getProgress() >= 2000);

        SeekBar seekBar = (SeekBar) main.findViewById(R.id.song_progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Calls the listener directly in the order a drag produces: start, a user change to 7000
        // ms, stop.
        listener.onStartTrackingTouch(seekBar);
        listener.onProgressChanged(seekBar, 7000, true);
        listener.onStopTrackingTouch(seekBar);
        idle(0);
        // A 15 ms step on clock runs the ticker again so the bar shows the seek target.
        clock.advanceTimeBy(15, TimeUnit.MILLISECONDS);
        idle(0);
        assertEquals(7000, MusicController.getPosition());
        assertEquals(7000, progress.getProgress());
    }

    @Test
    public void gesturesSkipToggleAndOpenNowPlaying() {
        View root = main.findViewById(R.id.root_view);
        // A swipe from x=300 to x=20 skips to the next song; the reverse swipe goes back.
        fling(root, 300, 20);
        assertEquals("Beta", text(R.id.title));
        fling(root, 20, 300);
        assertEquals("Alpha", text(R.id.title));

        tap(root);
        // Two taps in quick succession act as a double tap, which pauses playback.
        tap(root);
        idle(0);
        assertFalse(MusicController.isPlaying());

        // A single tap acts only once 400 ms have passed, and then opens NowPlayingActivity.
        tap(root);
        idle(400);
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private void fling(View view, float fromX, float toX) {
        // All events share one down time; MOVE at +20 ms and UP at +40 ms at a fixed y of 10 make
        // a 40 ms horizontal swipe.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 10, 0));
        // 400 ms lets the gesture's effect and the song change settle before the caller checks the
        // title.
        idle(400);
    }

    private void tap(View view) {
        // Down and up 30 ms apart at x=100 with no movement make a tap; idle(100) keeps two calls
        // close enough for the double tap above.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 100, 10, 0));
        idle(100);
    }
}
