/*
 * Robolectric tests of the full-screen player in its seven styles and of the picker that chooses
 * among them. The style is the string "timber1" to "timber7" kept in the "fragment_id" preferences
 * file, and open writes it before building the activity so the activity shows that style. setUp
 * runs RxJava io, single and new-thread work in place and puts computation work on a TestScheduler
 * that the test advances, so the elapsed-time ticker moves only when told. The tests check each
 * style's display and controls, the buttons and menu entries that open other screens, and a choice
 * made in the picker reaching a paused player when it resumes.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying1Fragment;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying2Fragment;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying3Fragment;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying4Fragment;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying5Fragment;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying6Fragment;
import power.musicplayer.audioplayer.mp3player.nowplaying.NowPlaying7Fragment;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen player in its seven styles, and the style picker, over Alpha, Beta and Gamma. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The elapsed-time ticker runs on this clock, which the style loop advances 500 ms at a time.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Song ids as the test library lists them; the tests play index 0 (Alpha), and index 2 is
     * Gamma.
     */
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setSingleSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        TestMedia.threeSongs(folder.newFolder("music"));
        Robolectric.buildService(MusicService.class).create();
        ids = TestMedia.ids(context);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Plays Alpha and opens the player in the given style. */
    private ActivityController<NowPlayingActivity> open(String style) {
        // Playing starts anew on each call, so every style begins on Alpha at position 0.
        MusicController.play(context, ids, 0, -1, AppUtils.SourceType.NA, false);
        // commit writes synchronously, so the preference is in place before the activity reads it
        // during setup.
        context.getSharedPreferences("fragment_id", 0).edit().putString("nowplaying_fragment_id", style).commit();
        ActivityController<NowPlayingActivity> controller = Robolectric.buildActivity(NowPlayingActivity.class).setup();
        idle(0);
        return controller;
    }

    private static String text(NowPlayingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(NowPlayingActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Takes the next started intent off the queue; with none started, getNextStartedActivity
     * returns null and this throws.
     */
    private static String started(NowPlayingActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void everyStyleShowsAndControlsThePlayingSong() throws Exception {
        Class<?>[] styles = {NowPlaying1Fragment.class, NowPlaying2Fragment.class, NowPlaying3Fragment.class,
                NowPlaying4Fragment.class, NowPlaying5Fragment.class, NowPlaying6Fragment.class, NowPlaying7Fragment.class};
        for (int i = 0; i < styles.length; i++) {
            // Style i+1 is expected to show NowPlaying(i+1)Fragment, so "timber1" maps to
            // NowPlaying1Fragment and so on.
            ActivityController<NowPlayingActivity> controller = open("timber" + (i + 1));
            NowPlayingActivity activity = controller.get();
            String style = styles[i].getSimpleName();
            // Each assertion carries the fragment's name, so a failure names the style that broke.
            assertEquals(style, styles[i], activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            assertEquals(style, "Alpha", text(activity, R.id.song_title));
            assertEquals(style, "Ann", text(activity, R.id.song_artist));
            assertEquals(style, "0:10", text(activity, R.id.song_duration));
            // The seventh style (i == 6) shows its art in the blurred view rather than the plain
            // one.
            assertNotNull(style, ((ImageView) activity.findViewById(i == 6 ? R.id.album_art_blurred : R.id.album_art)).getDrawable());

            idle(2000);
            // The ticker's timer runs on this test's clock; ticks count once the player's state has
            // come through its broadcast.
            for (int wait = 0; wait < 100 && !text(activity, R.id.song_elapsed_time).equals("0:02"); wait++) {
                clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
                idle(0);
                Thread.sleep(10);
            }
            assertEquals(style, "0:02", text(activity, R.id.song_elapsed_time));
            SeekBar seekBar = (SeekBar) activity.findViewById(R.id.song_progress);
            // Progress is in milliseconds, so two elapsed seconds mean at least 2000.
            assertTrue(style, seekBar.getProgress() >= 2000);
            SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
            // The seek is bracketed by start and stop of tracking, and the player must sit at 6000
            // ms once tracking stops.
            listener.onStartTrackingTouch(seekBar);
            seekBar.setProgress(6000);
            listener.onStopTrackingTouch(seekBar);
            idle(0);
            assertEquals(style, 6000, MusicController.getPosition());

            click(activity, R.id.next);
            assertEquals(style, "Beta", text(activity, R.id.song_title));
            click(activity, R.id.previous);
            assertEquals(style, "Alpha", text(activity, R.id.song_title));
            // The play/pause wrapper toggles, so two clicks end where they began, playing.
            click(activity, R.id.playpausewrapper);
            assertFalse(style, MusicController.isPlaying());
            click(activity, R.id.playpausewrapper);
            assertTrue(style, MusicController.isPlaying());
            // Index 4 is the fifth style, the only one checked for its queue list.
            if (i == 4) {
                // Style 5's sliding queue: a cell plays its song.
                RecyclerView queue = (RecyclerView) activity.findViewById(R.id.queue_recyclerview);
                idle(100);
                // Adapter position 2 is Gamma, the third song in the queue.
                queue.findViewHolderForAdapterPosition(2).itemView.performClick();
                idle(0);
                assertEquals("Gamma", text(activity, R.id.song_title));
            }
        }
    }

    @Test
    public void buttonsAndMenuOpenTheirScreensAndBackCloses() {
        // The seventh style has its own queue and equalizer buttons, and its menu leaves out those
        // two items.
        NowPlayingActivity activity = open("timber7").get();
        click(activity, R.id.play_queue);
        assertEquals(QueueActivity.class.getName(), started(activity));
        click(activity, R.id.equalizer);
        assertEquals(EqualizerActivity.class.getName(), started(activity));
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNull(menu.findItem(R.id.menu_queue));
        assertNull(menu.findItem(R.id.menu_equalizer));

        // The theme entry opens the style picker through an action with an extra that names what
        // to pick.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_player_theme));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("settings_style_selector", picker.getAction());
        assertEquals("style_selector_nowplaying", picker.getStringExtra("style_selector_what"));
        activity.onOptionsItemSelected(menu.findItem(R.id.popup_song_share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Adding to a playlist shows a dialog fragment tagged ADD_PLAYLIST once the main looper
        // idles.
        activity.onOptionsItemSelected(menu.findItem(R.id.popup_song_addto_playlist));
        idle(0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ADD_PLAYLIST"));

        // Deleting the playing song after confirming removes Alpha from the media store, and the
        // player moves on to Beta.
        activity.onOptionsItemSelected(menu.findItem(R.id.popup_song_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Audio.Media.TITLE + "=?", new String[]{"Alpha"}, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertEquals("Beta", text(activity, R.id.song_title));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Other styles keep the queue and equalizer in the menu.
        NowPlayingActivity style1 = open("timber1").get();
        menu = shadowOf(style1).getOptionsMenu();
        style1.onOptionsItemSelected(menu.findItem(R.id.menu_queue));
        assertEquals(QueueActivity.class.getName(), started(style1));
        style1.onOptionsItemSelected(menu.findItem(R.id.menu_equalizer));
        assertEquals(EqualizerActivity.class.getName(), started(style1));
    }

    @Test
    public void choosingAStyleSavesItAndNowPlayingShowsIt() {
        ActivityController<NowPlayingActivity> playing = open("timber7");
        playing.get().onOptionsItemSelected(shadowOf(playing.get()).getOptionsMenu().findItem(R.id.menu_player_theme));
        Intent intent = shadowOf(playing.get()).getNextStartedActivity();
        // Pausing the player here lets its resume below pick up the style saved by the picker.
        playing.pause();
        // The picker is built from the intent the player sent, so it opens on the now-playing
        // styles, seven pages starting at page 0.
        SettingsActivity picker = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle(0);
        ViewPager pager = (ViewPager) picker.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Page index 3 carries the "Style 4" description, and choosing it stores "timber3", which
        // the resumed player shows as NowPlaying3Fragment.
        pager.setCurrentItem(3, false);
        idle(0);
        ArrayList<View> found = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(found, "Style 4", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle(0);
        assertEquals("timber3", context.getSharedPreferences("fragment_id", 0).getString("nowplaying_fragment_id", null));
        assertTrue(picker.isFinishing());

        // On resume the player reads the saved style again and swaps its fragment while keeping
        // Alpha playing.
        playing.resume();
        idle(0);
        Fragment shown = playing.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof NowPlaying3Fragment);
        assertEquals("Alpha", text(playing.get(), R.id.song_title));
    }
}
