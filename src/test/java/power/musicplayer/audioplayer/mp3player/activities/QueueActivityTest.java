/*
 * Robolectric test of the queue screen over three songs played from Alpha. setUp runs RxJava io
 * and single work in place, installs the songs, creates the service, starts playing, then opens
 * the screen and measures and lays out its list by hand at 1080x1920 so that every row exists as a
 * child view. The one test reads the rows, taps a row to play it, drags a row's handle to reorder
 * the queue, and removes a row through its popup menu. touch turns a view's bounds into the list's
 * coordinates so a drag can be sent to the list itself.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The queue screen over Alpha, Beta and Gamma, played from Alpha. */
@RunWith(RobolectricTestRunner.class)
public class QueueActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The queue's list, set in setUp; rows are read by child index, which matches queue position
     * while the list is not scrolled.
     */
    private RecyclerView list;
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setSingleSchedulerHandler(scheduler -> Schedulers.trampoline());
        File music = folder.newFolder("music");
        TestMedia.song(music, "a.mp3", "Alpha", "Ann", "One", "Pop", 1, 2001, 10);
        TestMedia.song(music, "b.mp3", "Beta", "Ben", "Two", "Rock", 1, 2002, 10);
        TestMedia.song(music, "c.mp3", "Gamma", "Ann", "One", "Pop", 2, 2001, 10);
        TestMedia.addFolder(TestMedia.install(), music);
        Robolectric.buildService(MusicService.class).create();
        ids = TestMedia.ids(app);
        MusicController.play(app, ids, 0, -1, AppUtils.SourceType.NA, false);
        idle();
        list = Robolectric.buildActivity(QueueActivity.class).setup().get().findViewById(R.id.recyclerview);
        // The list gets an exact 1080x1920 size, so all three rows are laid out and the touch
        // coordinates below land on them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView title(int row) {
        return list.getChildAt(row).findViewById(R.id.song_title);
    }

    /**
     * Sends one touch event to the list at the center of the given view, with the view's bounds
     * first moved into the list's coordinates.
     */
    private void touch(int action, View at) {
        Rect bounds = new Rect();
        at.getDrawingRect(bounds);
        list.offsetDescendantRectToMyCoords(at, bounds);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bounds.exactCenterX(), bounds.exactCenterY(), 0));
    }

    @Test
    public void showsTheQueuePlaysARowReordersAndRemoves() {
        assertEquals("Alpha", title(0).getText().toString());
        assertEquals("Gamma", title(2).getText().toString());
        // Rows span the list, as their layout asks.
        assertEquals(1080, list.getChildAt(0).getWidth());
        // The playing song alone is marked.
        assertNotEquals(title(0).getCurrentTextColor(), title(1).getCurrentTextColor());

        // Tapping the second row plays Beta.
        list.getChildAt(1).performClick();
        idle();
        assertEquals(ids[1], PlayerState.currentSongId);

        // Alpha's handle dragged onto Gamma's row.
        touch(MotionEvent.ACTION_DOWN, list.getChildAt(0).findViewById(R.id.reorder));
        touch(MotionEvent.ACTION_MOVE, list.getChildAt(2).findViewById(R.id.reorder));
        touch(MotionEvent.ACTION_UP, list.getChildAt(2).findViewById(R.id.reorder));
        idle();
        assertArrayEquals(new long[]{ids[1], ids[2], ids[0]}, MusicController.getQueue());

        // The first row, now Beta, is kept so that it can be tapped after it has been removed.
        View removed = list.getChildAt(0);
        removed.findViewById(R.id.popup_menu).performClick();
        idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Menu item 3 is "Remove from queue", as the next line checks; removing Beta leaves
        // [Gamma, Alpha].
        menu.performItemClick(null, 3, 0);
        idle();
        assertEquals("Remove from queue", menu.getAdapter().getItem(3).toString());
        assertArrayEquals(new long[]{ids[2], ids[0]}, MusicController.getQueue());
        // A tap on the row while it leaves is dropped.
        removed.performClick();
        idle();
        // Removing the playing Beta made Gamma current, and the dropped tap did not switch back to
        // Beta.
        assertEquals(ids[2], PlayerState.currentSongId);
    }
}
