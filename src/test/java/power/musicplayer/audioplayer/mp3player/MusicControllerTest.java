/*
 * Tests that drive the playback service through MusicController's static calls under Robolectric,
 * over three 10-second songs written to a temporary folder. setUp runs RxJava io work inline,
 * registers a receiver that records the app's broadcasts into a list, and creates the service.
 * Each test then calls MusicController, advances the main looper's clock with idle, and checks the
 * controller's answers or the newest recorded broadcast of an action. Because last() scans the
 * list from its end, a test always reads the state broadcast after its most recent command.
 */
package power.musicplayer.audioplayer.mp3player;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subscribers.TestSubscriber;
import power.musicplayer.audioplayer.mp3player.activities.BaseNoThemeActivity;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.data.RecentMediaStorage;
import power.musicplayer.audioplayer.mp3player.favourites.PlayHistoryStore;
import power.musicplayer.audioplayer.mp3player.favourites.QueueLoader;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.PlaybackTicker;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the playback service through MusicController over three 10-second songs in the media
 * stand-in: Alpha, Beta and Gamma.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicControllerTest {

    /**
     * Every action the receiver listens for, and every action last() looks up, is this prefix
     * followed by a short name, e.g. PREFIX + "metachanged".
     */
    private static final String PREFIX = "power.musicplayer.audioplayer.mp3player.";

    /**
     * A fresh directory per test, so the song files of one test never carry over into another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in setUp, in delivery order; last() relies on that order.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private ServiceController<MusicService> controller;
    /**
     * Song ids in the order TestMedia created them; shuffle() sorts this array in place.
     */
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        // With io work on the trampoline scheduler, whatever the service schedules on
        // Schedulers.io() runs in the calling thread, so its results exist as soon as the call
        // returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        TestMedia.threeSongs(folder.newFolder("music"));
        ids = TestMedia.ids(context);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"metachanged", "playstatechanged", "queuechanged", "trackerror",
                "playlistchanged", "user_present"}) {
            filter.addAction(PREFIX + action);
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // Created after the receiver is registered, so a broadcast sent while the service is
        // created is recorded too.
        controller = Robolectric.buildService(MusicService.class).create();
    }

    /**
     * idle(0) runs the main-looper tasks the play call posted without moving the clock, so the
     * state and meta broadcasts have arrived before the test reads them.
     */
    private void play(int startPos) {
        MusicController.play(context, ids, startPos, -1, AppUtils.SourceType.NA, false);
        idle(0);
    }

    /**
     * Moves the main looper's clock by ms and runs every task that falls due; the shadowed
     * player's position follows this clock, which is how idle(2000) yields a position of 2000.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns null when no broadcast with that action was recorded, in which case current()
     * throws.
     */
    private Intent last(String action) {
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (broadcasts.get(i).getAction().equals(PREFIX + action)) return broadcasts.get(i);
        }
        return null;
    }

    private String current() {
        Song song = last("metachanged").getParcelableExtra("song");
        return song.title;
    }

    /**
     * Starting Beta at 0 ms and letting 2000 ms pass gives a position of 2000 and 2000 / 1000 = 2
     * played seconds.
     */
    @Test
    public void playingAListBroadcastsTheSongAndAdvances() {
        play(1);
        Intent state = last("playstatechanged");
        assertTrue(state.getBooleanExtra("playing", false));
        assertEquals(ids[1], state.getLongExtra("id", 0));
        assertEquals("Beta", state.getStringExtra("track"));
        assertEquals("Ben", state.getStringExtra("artist"));
        assertEquals("Two", state.getStringExtra("album"));
        assertEquals("Beta", ((Song) state.getParcelableExtra("song")).title);
        idle(2000);
        assertEquals(2000, MusicController.getPosition());
        assertEquals(2, MusicController.getPlayedSeconds());
    }

    /**
     * Pausing and resuming the same song must not record it again: the history holds its id once
     * and its play count stays 1.
     */
    @Test
    public void aPlayedSongGoesIntoThePlayHistoryOnce() {
        play(2);
        MusicController.playOrPause();
        MusicController.playOrPause();
        assertEquals(Arrays.asList(ids[2]), PlayHistoryStore.query(context, PlayHistoryStore.Type.RecentSongs));
        Song song = QueueLoader.getSongs(context, new long[]{ids[2]}).get(0);
        assertEquals(1, new RecentMediaStorage(context).getRecent(song.path).playCount);
    }

    /**
     * With the service destroyed, play is accepted while disconnected and runs once a new service
     * is created, leaving queue position 2 playing.
     */
    @Test
    public void commandsGivenBeforeTheServiceExistsRunOnceItIsCreated() {
        controller.destroy();
        MusicController.play(context, ids, 2, -1, AppUtils.SourceType.NA, false);
        assertFalse(MusicController.isConnected());
        controller = Robolectric.buildService(MusicService.class).create();
        assertTrue(MusicController.isPlaying());
        assertEquals(2, MusicController.getQueuePosition());
    }

    /**
     * The song was paused before any time passed, so 3000 ms of clock leave its position at 0.
     */
    @Test
    public void pauseAndResume() {
        play(0);
        MusicController.playOrPause();
        idle(0);
        assertFalse(last("playstatechanged").getBooleanExtra("playing", true));
        idle(3000);
        assertEquals(0, MusicController.getPosition());
        MusicController.playOrPause();
        assertTrue(MusicController.isPlaying());
    }

    @Test
    public void nextAndPrevious() {
        play(0);
        MusicController.next();
        idle(0);
        assertEquals("Beta", current());
        MusicController.previous(context, true);
        idle(0);
        assertEquals("Alpha", current());
    }

    /**
     * After 5000 ms of Beta, previous restarts Beta at 0 and stays at queue position 1; after only
     * 1000 ms more, previous goes back to Alpha, so the cut-off lies between those two times.
     */
    @Test
    public void previousRestartsASongPlayedPastItsFirstSeconds() {
        play(1);
        idle(5000);
        MusicController.previous(context, false);
        idle(0);
        assertEquals(1, MusicController.getQueuePosition());
        assertEquals(0, MusicController.getPosition());
        idle(1000);
        MusicController.previous(context, false);
        idle(0);
        assertEquals(0, MusicController.getQueuePosition());
    }

    @Test
    public void seek() {
        play(0);
        MusicController.seek(7000);
        idle(0);
        assertEquals(7000, MusicController.getPosition());
    }

    @Test
    public void playAtAQueuePosition() {
        play(0);
        MusicController.playAt(2);
        idle(0);
        assertEquals("Gamma", current());
        assertTrue(MusicController.isPlaying());
    }

    /**
     * Moving the playing item from 0 to 2 shifts the others up, and the queue position follows the
     * song to 2.
     */
    @Test
    public void moveAQueueItem() {
        play(0);
        MusicController.moveQueueItem(0, 2);
        idle(0);
        assertArrayEquals(new long[]{ids[1], ids[2], ids[0]}, MusicController.getQueue());
        assertEquals(2, MusicController.getQueuePosition());
        assertEquals("Alpha", current());
    }

    /**
     * Enqueueing into an empty queue starts playback; playNext then places Beta right after the
     * playing Alpha, ahead of the earlier enqueued Gamma.
     */
    @Test
    public void playNextAndEnqueue() {
        MusicController.enqueue(context, new long[]{ids[0]}, -1, AppUtils.SourceType.NA);
        idle(0);
        assertTrue(MusicController.isPlaying());
        MusicController.enqueue(context, new long[]{ids[2]}, -1, AppUtils.SourceType.NA);
        MusicController.playNext(context, new long[]{ids[1]}, -1, AppUtils.SourceType.NA);
        idle(0);
        List<String> titles = new ArrayList<>();
        for (Song song : QueueLoader.getQueueSongs(context)) titles.add(song.title);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles);
    }

    /**
     * Sorting both arrays compares the shuffled queue with the ids as a multiset, ignoring order.
     */
    @Test
    public void shuffle() {
        MusicController.shuffleAll(ids);
        idle(0);
        long[] queue = MusicController.getQueue().clone();
        Arrays.sort(queue);
        Arrays.sort(ids);
        assertArrayEquals(ids, queue);
        assertTrue(MusicController.isPlaying());
        long playing = last("metachanged").getLongExtra("id", 0);
        // Reshuffling keeps the playing song first, at queue position 0.
        MusicController.setShuffleMode(MusicController.ShuffleMode.SHUFFLE_ALL);
        MusicController.shuffleQueue();
        assertEquals(0, MusicController.getQueuePosition());
        assertEquals(playing, MusicController.getQueue()[0]);
    }

    /**
     * Gamma is last and 10 s long, so 10500 ms pass its end: playback stops and the position stays
     * 2; after shuffleAll, 30500 ms outlast all three songs and playback still goes on.
     */
    @Test
    public void theEndOfTheQueueStopsUnlessShufflingAll() {
        play(2);
        idle(10500);
        assertFalse(MusicController.isPlaying());
        assertEquals(2, MusicController.getQueuePosition());
        MusicController.shuffleAll(ids);
        idle(30500);
        assertTrue(MusicController.isPlaying());
    }

    /**
     * After 10500 ms the 10-second Alpha has ended, yet the queue position is still 0, so playback
     * stopped instead of advancing.
     */
    @Test
    public void aSleepTimerAtTheEndOfTheSongStopsThere() {
        play(0);
        MusicController.setSleepTimer(-1);
        idle(10500);
        assertFalse(MusicController.isPlaying());
        assertEquals(0, MusicController.getQueuePosition());
    }

    /**
     * The setting is read when each noisy broadcast arrives, so changing it between the two
     * broadcasts changes the outcome.
     */
    @Test
    public void unpluggedHeadphonesPauseOnlyWhenSet() {
        new Preferences(context); // binds the settings of this test's application
        play(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("toggle_headphone_pause", false).commit();
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        assertTrue(MusicController.isPlaying());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("toggle_headphone_pause", true).commit();
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        assertFalse(MusicController.isPlaying());
    }

    /**
     * The shadowed player throws IOException when given Beta's path as its data source; the
     * trackerror broadcast names the track and playback does not start.
     */
    @Test
    public void aMissingFileBroadcastsTrackError() {
        String path = QueueLoader.getSongs(context, new long[]{ids[1]}).get(0).path;
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("gone"));
        play(1);
        assertEquals("Beta", last("trackerror").getStringExtra("trackname"));
        assertFalse(MusicController.isPlaying());
    }

    /**
     * In the foreground notification, actions[1] is play/pause and actions[2] sends NEXT;
     * delivering the play/pause intent back to the service through startCommand pauses.
     */
    @Test
    public void theNotificationShowsTheSongWithItsControls() {
        play(0);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Alpha", shadowOf(notification).getContentTitle());
        assertEquals("Pause", notification.actions[1].title);
        assertEquals(MusicService.NEXT, shadowOf(notification.actions[2].actionIntent).getSavedIntent().getAction());
        // The home screen, sent on to Now Playing.
        assertEquals("navigate_nowplaying", shadowOf(notification.contentIntent).getSavedIntent().getAction());
        // Its play/pause button.
        controller.withIntent(shadowOf(notification.actions[1].actionIntent).getSavedIntent()).startCommand(0, 1);
        idle(0);
        assertFalse(MusicController.isPlaying());
    }

    /**
     * The listener is the one from the newest focus request the shadowed AudioManager recorded; a
     * transient loss pauses and a gain resumes.
     */
    @Test
    public void losingAudioFocusForAWhilePausesUntilItComesBack() {
        play(0);
        AudioManager.OnAudioFocusChangeListener listener =
                shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(MusicController.isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(MusicController.isPlaying());
    }

    /**
     * A TestScheduler replaces the computation scheduler, so the ticker emits only when that
     * scheduler is advanced: the main looper moves the player to 1500 ms, then 500 ms of scheduler
     * time give exactly one tick of 1500.
     */
    @Test
    public void theTickerReportsThePositionWhilePlaying() {
        TestScheduler time = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        play(0);
        // PlayerState.playing is set by hand and reset at the end so it does not carry over into
        // other tests.
        PlayerState.playing = true;
        TestSubscriber<Long> ticks = PlaybackTicker.getInstance().getProgressObservable().test();
        idle(1500);
        time.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        ticks.assertValue(1500L);
        ticks.dispose();
        PlayerState.playing = false;
    }

    /**
     * Each of the two screens holds one service connection; destroying both leaves none.
     */
    @Test
    public void screensBindTheService() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<BaseNoThemeActivity> other = Robolectric.buildActivity(BaseNoThemeActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(2, app.getBoundServiceConnections().size());
        main.destroy();
        other.destroy();
        assertEquals(0, app.getBoundServiceConnections().size());
    }
}
