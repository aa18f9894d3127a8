/*
 * Drives the desktop widgets end to end under Robolectric. setUp writes two songs into a
 * MediaProvider, adds album art for album id 1 and creates MusicService; each test places widgets
 * through the shadowed AppWidgetManager, starts playback through MusicController and clicks widget
 * views. The run helper plays the system's part: it drains the main looper and every started
 * service in turn, sending MusicService intents to the built service and widget intents to a new
 * IntentService whose onHandleIntent runs on a worker thread. Each playback call and click is
 * wrapped by run, so the widgets show the result before their views are read.
 */
package power.musicplayer.audioplayer.mp3player.widgets.desktop;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.activities.QueueActivity;
import power.musicplayer.audioplayer.mp3player.favourites.FavouriteUtils;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The desktop widgets placed on the launcher over Alpha (Ann, album One, with art) and Beta (Ben,
 * album Two): the player's broadcasts reach them, their services draw them, their buttons act.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DesktopWidgetsTest.WidgetHost.class)
public class DesktopWidgetsTest {

    /**
     * The launcher's part: views sent for a provider go to each of its placed widgets, applied on
     * the launcher's own main thread.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Posting to the main looper applies the views on the main thread even when a widget
            // service sends them from its worker; they go to every widget id placed for that
            // provider.
            new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(getAppWidgetIds(provider), views));
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private ServiceController<MusicService> player;
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        // A trampoline IO scheduler keeps the player's library work on the calling thread, so run
        // sees its results.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // With storage access granted, the widgets show song details; the last test denies it to
        // check the fallback.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File music = folder.newFolder("music");
        TestMedia.song(music, "a.mp3", "Alpha", "Ann", "One", "Pop", 1, 2001, 10);
        TestMedia.song(music, "b.mp3", "Beta", "Ben", "Two", "Rock", 1, 2002, 10);
        TestMedia.addFolder(TestMedia.install(), music);
        // The songs are taken to have ids 1 and 2, in the order they were added.
        ids = new long[]{1, 2};
        File art = new File(music, "one.png");
        // The art is a PNG read from the app's resources, relative to the working directory the
        // tests run in.
        Files.copy(Paths.get("src/main/res/drawable/widget_big_bg.png"), art.toPath());
        ContentValues row = new ContentValues();
        row.put("album_id", 1);
        row.put("_data", art.getPath());
        // Only album id 1 gets art; the small widget test expects Alpha's cover to differ from the
        // default background and Beta's to use it.
        app.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), row);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The service is only created here; run delivers each start command the app sends it.
        player = Robolectric.buildService(MusicService.class).create();
    }

    /** Runs what was started: the widget services on a worker thread as the system does. */
    private void run() {
        // Idling first lets posted work issue its service starts before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Loops until nothing more is started, so services started while handling one intent are
        // picked up too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Intent started = intent;
            String name = started.getComponent().getClassName();
            if (name.equals(MusicService.class.getName())) {
                // Delivered with flags 0 and start id 1.
                player.withIntent(started).startCommand(0, 1);
            } else if (name.equals(SmallWidgetIntentService.class.getName())) {
                SmallWidgetIntentService service = Robolectric.buildIntentService(SmallWidgetIntentService.class).create().get();
                // A new IntentService per intent, with onHandleIntent on a worker thread as the
                // system runs it.
                onWorker(() -> service.onHandleIntent(started));
            } else {
                StandardWidgetIntentService service = Robolectric.buildIntentService(StandardWidgetIntentService.class).create().get();
                onWorker(() -> service.onHandleIntent(started));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void onWorker(Runnable work) {
        Thread worker = new Thread(work);
        worker.start();
        while (worker.isAlive()) shadowOf(Looper.getMainLooper()).idle();
    }

    private void play() {
        // Starts the queue of both songs at index 0, so Alpha plays first.
        MusicController.play(app, ids, 0, -1, AppUtils.SourceType.NA, false);
        run();
    }

    private void click(int widget, int view) {
        // Running first makes sure the widget's view is current before it is clicked.
        run();
        widgets.getViewFor(widget).findViewById(view).performClick();
        run();
    }

    private String text(int widget, int view) {
        return ((TextView) widgets.getViewFor(widget).findViewById(view)).getText().toString();
    }

    private int image(int widget, int view) {
        // The resource id the shown drawable was created from; a cover drawn from album art does
        // not come from widget_small_bg.
        return shadowOf(((ImageView) widgets.getViewFor(widget).findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    private String startedActivity() {
        // Takes the next started activity off the shadow's list, so each check sees a new start.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theSmallWidgetShowsTheSongArtAndStateAndItsButtonsDriveThePlayer() {
        // createWidget places a widget of the provider with that layout and returns its id.
        int small = widgets.createWidget(SmallWidget.class, R.layout.widget_small);
        play();
        assertEquals("Alpha", text(small, R.id.textView_title));
        assertEquals("Ann", text(small, R.id.textView_subtitle));
        assertEquals(R.drawable.icon_pause_vector, image(small, R.id.image_playpause));
        // Alpha's album has art, so the cover is not the default background.
        assertNotEquals(R.drawable.widget_small_bg, image(small, R.id.imageView_cover));

        click(small, R.id.image_next);
        assertEquals("Beta", text(small, R.id.textView_title));
        // Beta's album has no art, so the cover falls back to widget_small_bg.
        assertEquals(R.drawable.widget_small_bg, image(small, R.id.imageView_cover));
        click(small, R.id.image_playpause);
        assertFalse(MusicController.isPlaying());
        // Paused, the button switches to the play icon.
        assertEquals(R.drawable.icon_play_vector, image(small, R.id.image_playpause));
        click(small, R.id.image_prev);
        assertEquals("Alpha", text(small, R.id.textView_title));
        click(small, R.id.imageView_cover);
        assertEquals(MainActivity.class.getName(), startedActivity());
    }

    @Test
    public void theStandardWidgetTogglesTheFavouriteAndOpensTheQueue() {
        int standard = widgets.createWidget(StandardWidget.class, R.layout.widget_standard);
        play();
        // The standard widget's subtitle joins artist and album with " - ".
        assertEquals("Ann - One", text(standard, R.id.textView_subtitle));
        assertEquals(R.drawable.icon_favourite_vector, image(standard, R.id.image_favourite));
        click(standard, R.id.image_favourite);
        // The click stores the playing song, ids[0], as a favourite.
        assertTrue(FavouriteUtils.isFavourite(app, ids[0]));
        assertEquals(R.drawable.icon_favourite_added_vector, image(standard, R.id.image_favourite));
        click(standard, R.id.image_playqueue);
        assertEquals(QueueActivity.class.getName(), startedActivity());
    }

    @Test
    public void theIconWidgetAndAWidgetWithoutStorageAccessOnlyOpenTheApp() {
        int icon = widgets.createWidget(IconWidget.class, R.layout.widget_icon);
        // The icon widget opens MainActivity without any playback.
        click(icon, R.id.imageView_cover);
        assertEquals(MainActivity.class.getName(), startedActivity());

        // Without storage access, a newly placed small widget shows the app name instead of a song
        // title, and its cover still opens the app.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        int small = widgets.createWidget(SmallWidget.class, R.layout.widget_small);
        play();
        assertEquals(app.getString(R.string.app_name), text(small, R.id.textView_title));
        click(small, R.id.imageView_cover);
        assertEquals(MainActivity.class.getName(), startedActivity());
    }
}
