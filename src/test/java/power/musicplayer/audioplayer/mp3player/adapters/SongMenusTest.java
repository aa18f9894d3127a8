/*
 * Tests the row popup menus as a user reaches them: songs on the Songs tab, in the play queue and
 * in the file browser, and albums and genres on their tabs. setUp makes RxJava's io, single and
 * new-thread schedulers run work on the calling thread, writes three songs, creates the music
 * service and builds MainActivity, so one idle call afterwards finishes the effects of each
 * action. openMenu climbs from a visible text view to its RecyclerView row, presses the row's
 * popup button and reads the labels of the dialog list; pick clicks a label in the newest dialog.
 * find searches only visible views, and dialogText uses it to reach the newest dialog's input box.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.activities.QueueActivity;
import power.musicplayer.audioplayer.mp3player.favourites.FavouriteUtils;
import power.musicplayer.audioplayer.mp3player.favourites.PlaylistSongLoader;
import power.musicplayer.audioplayer.mp3player.favourites.SongLoader;
import power.musicplayer.audioplayer.mp3player.models.Playlist;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The row menus over Alpha and Gamma (Ann, album One, Pop) and Beta (Ben, album Two, Rock): each
 * opened from its row's button as the user does, an item picked from the list it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SongMenusTest {

    /**
     * Expected item order for song rows on the Songs tab and in the file browser; GROUP_MENU is
     * the order for album and genre rows.
     */
    private static final List<String> SONG_MENU = Arrays.asList("Play", "Play next", "Add to queue",
            "Add to playlist", "Go to album", "Go to artist", "Share", "Edit tags", "Set as ringtone",
            "Song info", "Delete from device");
    private static final List<String> GROUP_MENU = Arrays.asList("Play", "Play next", "Add to queue",
            "Add to playlist", "Edit name");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File music;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Trampoline runs scheduled work right away on the calling thread, so loads and writes are
        // done when idle returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setSingleSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        music = folder.newFolder("music");
        TestMedia.song(music, "a.mp3", "Alpha", "Ann", "One", "Pop", 1, 2001, 10);
        TestMedia.song(music, "b.mp3", "Beta", "Ben", "Two", "Rock", 1, 2002, 10);
        // Gamma shares Alpha's artist, album and genre, so album One and genre Pop each hold two
        // songs while Rock holds only Beta.
        TestMedia.song(music, "c.mp3", "Gamma", "Ann", "One", "Pop", 2, 2001, 10);
        TestMedia.addFolder(TestMedia.install(), music);
        Robolectric.buildService(MusicService.class).create();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Song song(String file) {
        // Loads the song stored for that file, to compare ids the app used with the library's own.
        return SongLoader.getSongByPath(main, new File(music, file).getPath());
    }

    /** Opens the menu of the shown row with that text; returns the items it lists. */
    private static List<String> openMenu(Activity activity, String text) {
        // Only a visible view counts, and the climb stops at the child whose parent is the
        // RecyclerView, the row that owns the popup_menu button.
        View view = find(activity.getWindow().getDecorView(), text, TextView.class);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.findViewById(R.id.popup_menu).performClick();
        idle();
        // The menu is an AlertDialog list; each item's label is read from the list adapter.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(String.valueOf(list.getAdapter().getItem(i)));
        return items;
    }

    private static void pick(String item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The view argument may be null here; an unknown label gives index -1 from indexOf.
        list.performItemClick(null, indexOf(list, item), 0);
        idle();
    }

    private static int indexOf(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) return i;
        }
        return -1;
    }

    /** The first shown view of that type whose text is text (any text when null). */
    private static <T extends TextView> T find(View view, String text, Class<T> type) {
        // Depth-first search in child order; getGlobalVisibleRect skips views that are not on
        // screen, such as rows on pages the pager isn't showing.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))
                && view.getGlobalVisibleRect(new android.graphics.Rect())) return type.cast(view);
        // The ViewGroup check in the loop condition ends the search at leaves.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), text, type);
            if (found != null) return found;
        }
        return null;
    }

    private static EditText dialogText() {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null, EditText.class);
    }

    @Test
    public void theSongMenuOffersEveryActionAndDeletesAfterConfirming() {
        assertEquals(SONG_MENU, openMenu(main, "Alpha"));
        pick("Go to artist");
        Intent go = shadowOf(main).getNextStartedActivity();
        assertEquals("navigate_artist", go.getAction());
        assertEquals(song("a.mp3").artistId, go.getLongExtra("artist_id", -1));

        openMenu(main, "Alpha");
        pick("Delete from device");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the delete removes the file and the row; the first visible text in the list
        // is then Beta.
        idle();
        assertFalse(new File(music, "a.mp3").exists());
        assertNull(find(main.findViewById(R.id.recyclerview), "Alpha", TextView.class));
        assertEquals("Beta", find(main.findViewById(R.id.recyclerview), null, TextView.class).getText().toString());
    }

    @Test
    public void theQueueMenuAlsoPlaysNextAndShares() {
        long[] ids = {song("a.mp3").id, song("b.mp3").id, song("c.mp3").id};
        // Starts playing the three songs from the first, so Alpha is the current song.
        MusicController.play(main, ids, 0, -1, AppUtils.SourceType.NA, false);
        idle();
        ActivityController<QueueActivity> queueScreen = Robolectric.buildActivity(QueueActivity.class).setup();
        QueueActivity queue = queueScreen.get();
        idle();
        assertEquals(Arrays.asList("Play", "Play next", "Add to queue", "Remove from queue", "Add to playlist",
                "Go to album", "Go to artist", "Share", "Delete from device", "Edit tags", "Set as ringtone",
                "Song info"), openMenu(queue, "Gamma"));
        pick("Play next");
        // "Play next" on Gamma puts a copy of it right after the current song: the queue [Alpha,
        // Beta, Gamma] becomes [Alpha, Gamma, Beta, Gamma].
        assertArrayEquals(new long[]{ids[0], ids[2], ids[1], ids[2]}, MusicController.getQueue());
        openMenu(queue, "Beta");
        pick("Share");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(queue).getNextStartedActivity().getAction());
        // Destroys the queue screen.
        queueScreen.destroy();
    }

    @Test
    public void theFileBrowserSongMenuGoesToTheAlbum() {
        // In the file browser the rows show file names, so the row is found by "b.mp3".
        main.openPath(music.getPath());
        idle();
        assertEquals(SONG_MENU, openMenu(main, "b.mp3"));
        pick("Go to album");
        Intent go = shadowOf(main).getNextStartedActivity();
        assertEquals("navigate_album", go.getAction());
        assertEquals(song("b.mp3").albumId, go.getLongExtra("album_id", -1));
    }

    @Test
    public void albumAndGenreMenusActOnAllTheirSongsAndOpenTheRename() {
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager);
        // Page 3 is Albums and page 5 is Genres, following the tab order Songs, Playlists,
        // Folders, Albums, Artists, Genres.
        pages.setCurrentItem(3, false);
        idle();
        assertEquals(GROUP_MENU, openMenu(main, "One"));
        pick("Add to playlist");
        // The playlist picker's "New playlist" opens a name dialog, filled with "Trip" and
        // confirmed.
        pick("New playlist");
        dialogText().setText("Trip");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Row 0 is the favourites.
        Playlist trip = FavouriteUtils.getPlaylists(main, false).get(1);
        assertEquals("Trip", trip.name);
        // The new playlist holds both of album One's songs, Alpha then Gamma.
        assertEquals(Arrays.asList(song("a.mp3").id, song("c.mp3").id), PlaylistSongLoader.getSongIds(main, trip.id));

        openMenu(main, "One");
        pick("Edit name");
        // The rename dialog opens filled in with the album's current name.
        assertEquals("One", dialogText().getText().toString());

        pages.setCurrentItem(5, false);
        idle();
        assertEquals(GROUP_MENU, openMenu(main, "Rock"));
        pick("Add to queue");
        long[] queue = MusicController.getQueue();
        // "Add to queue" appends, so Rock's only song, Beta, ends up last.
        assertEquals(song("b.mp3").id, queue[queue.length - 1]);
    }
}
