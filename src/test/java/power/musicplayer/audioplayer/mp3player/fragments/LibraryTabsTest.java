/*
 * Runs MainActivity's library tabs and their detail screens as a user would, checking the lists
 * shown, the play queue and which screen opens next. setUp writes four tagged songs, excludes the
 * hidden folder so Dune never shows, reads the ids of the other three from the repository, starts
 * the music service and launches the activity. The helpers switch the ViewPager to a tab, read the
 * detail fragment on top, reach a RecyclerView row and read MusicController's queue. idle() runs
 * the main looper 100 ms ahead so posted work completes between steps.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.media.MediaScannerConnection;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.activities.NowPlayingActivity;
import power.musicplayer.audioplayer.mp3player.adapters.SongAdapter;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.provider.ExcludedFolderStore;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.tap;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.texts;

/**
 * The home screen's library tabs and their detail screens, run as a user does over three songs
 * (Cedar and Birch by Ann on album One, genre Pop; Aspen by Ben on Two, Rock) and a hidden Jazz
 * song in an excluded folder.
 */
@Config(qualifiers = "w360dp-h720dp")
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Filled in setUp by title, for checking the queue against known songs.
     */
    private long cedar, birch, aspen;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The single scheduler is made synchronous too, so work scheduled on it also runs on the
        // test thread.
        RxJavaPlugins.setSingleSchedulerHandler(scheduler -> Schedulers.trampoline());
        File music = folder.newFolder("music");
        TestMedia.song(music, "a.mp3", "Cedar", "Ann", "One", "Pop", 1, 2001, 9);
        TestMedia.song(music, "b.mp3", "Birch", "Ann", "One", "Pop", 2, 2001, 5);
        TestMedia.song(music, "c.mp3", "Aspen", "Ben", "Two", "Rock", 1, 2002, 7);
        File hidden = folder.newFolder("hidden");
        TestMedia.song(hidden, "d.mp3", "Dune", "Cy", "Three", "Jazz", 1, 2003, 3);
        TestMedia.addFolder(TestMedia.install(), folder.getRoot());
        // Exclusion comes before the repository read, so the loop below sees only the three
        // visible songs.
        ExcludedFolderStore.getInstance().update(AppContext.getInstance().getContext(), Collections.singletonList(hidden.getPath()),
                Collections.emptyList());
        for (Song song : MusicRepository.getInstance().getSongs().blockingFirst()) {
            if (song.title.equals("Cedar")) cedar = song.id;
            if (song.title.equals("Birch")) birch = song.id;
            if (song.title.equals("Aspen")) aspen = song.id;
        }
        Robolectric.buildService(MusicService.class).create();
        launch();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume; launch is used again to
        // restart it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    private static void idle() {
        // Runs every main-looper task due within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.viewpager);
    }

    /** The view of tab i, made current. */
    private View tab(int i) {
        pager().setCurrentItem(i);
        idle();
        // getItem(i) gives the page's fragment; its view exists once the pager has shown that
        // page.
        return ((MainFragment.SectionsPagerAdapter) pager().getAdapter()).getItem(i).getView();
    }

    /** The screen on top of the home screen's pages. */
    private View top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static View row(View root, int id, int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, so the position
        // must be on screen.
        return ((RecyclerView) root.findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Set<Long> queued() {
        Set<Long> ids = new HashSet<>();
        // A set drops order and duplicates, for checks where shuffling makes the order unknown.
        for (long id : MusicController.getQueue()) ids.add(id);
        return ids;
    }

    private String started() {
        // getNextStartedActivity removes the intent it returns, so each call checks one new start.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void songsTabPlaysFromATappedSongHighlightsItAndShufflesTheLibrary() {
        View songs = tab(0);
        // Songs sort by title, each shown with its artist: Aspen, Birch, Cedar.
        assertEquals(Arrays.asList("Aspen", "Ben", "Birch", "Ann", "Cedar", "Ann"), texts(songs.findViewById(R.id.recyclerview), new ArrayList<>()));
        SongAdapter adapter = (SongAdapter) ((RecyclerView) songs.findViewById(R.id.recyclerview)).getAdapter();
        assertTrue(adapter.isSectionsEnabled());
        // Position 1 is Birch, so its section letter is "B".
        assertEquals("B", adapter.getSectionName(1));

        // Tapping row 1 queues the whole list in shown order and starts at position 1.
        row(songs, R.id.recyclerview, 1).performClick();
        idle();
        assertEquals(Arrays.asList(aspen, birch, cedar), toList(MusicController.getQueue()));
        assertEquals(1, MusicController.getQueuePosition());
        assertTrue(MusicController.isPlaying());
        // Only the playing row shows the visualizer.
        assertEquals(View.VISIBLE, row(songs, R.id.recyclerview, 1).findViewById(R.id.visualizer).getVisibility());
        assertEquals(View.GONE, row(songs, R.id.recyclerview, 0).findViewById(R.id.visualizer).getVisibility());

        // Tapping the row already playing opens the now-playing screen instead of restarting.
        row(songs, R.id.recyclerview, 1).performClick();
        assertEquals(NowPlayingActivity.class.getName(), started());

        Set<List<Long>> orders = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            // The fab shuffles the library; each of the 20 queues holds the same three songs, and
            // at least two different orders must appear.
            main.findViewById(R.id.fab).performClick();
            idle();
            assertEquals(new HashSet<>(Arrays.asList(aspen, birch, cedar)), queued());
            orders.add(toList(MusicController.getQueue()));
        }
        assertTrue(orders.size() > 1);
    }

    @Test
    public void songsLoadedOneAfterTheOtherShowTheLastInFull() throws Exception {
        View songs = tab(0);
        // Two files scanned before the screen draws again: two lists wait to be shown.
        File more = folder.newFolder("more");
        for (String title : new String[]{"Bay", "Alder"}) {
            File file = TestMedia.song(more, title + ".mp3", title, "Cy", "Four", "Pop", 1, 2004, 4);
            // Each file is scanned on its own, so the library changes twice before the next draw.
            MediaScannerConnection.scanFile(main, new String[]{file.getPath()}, null, null);
        }
        idle();
        // All five songs in title order, Alder through Cedar, show that the list from the second
        // scan is the one drawn.
        assertEquals(Arrays.asList("Alder", "Cy", "Aspen", "Ben", "Bay", "Cy", "Birch", "Ann", "Cedar", "Ann"),
                texts(songs.findViewById(R.id.recyclerview), new ArrayList<>()));
    }

    private static List<Long> toList(long[] ids) {
        List<Long> list = new ArrayList<>();
        for (long id : ids) list.add(id);
        return list;
    }

    @Test
    public void albumDetailShowsTheAlbumSortsItsSongsAndShufflesIt() {
        // Page 3 lists albums; tapping One opens its detail on top.
        tap(tab(3), "One");
        View album = top();
        assertEquals("Ann - 2 songs - 2001", ((TextView) album.findViewById(R.id.album_details)).getText().toString());
        // Rows are number, title, artist and length, with 9 seconds shown as 0:09.
        assertEquals(Arrays.asList("1", "Cedar", "Ann", "0:09", "2", "Birch", "Ann", "0:05"),
                texts(album.findViewById(R.id.recyclerview), new ArrayList<>()));

        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.menu_sort_by_az));
        shadowOf(main).clickMenuItem(R.id.menu_sort_by_az);
        idle();
        // After sorting A to Z, Birch comes first and the numbers stay 1 and 2, so that column
        // follows row position.
        assertEquals(Arrays.asList("1", "Birch", "Ann", "0:05", "2", "Cedar", "Ann", "0:09"),
                texts(album.findViewById(R.id.recyclerview), new ArrayList<>()));

        // The album's fab queues only its two songs, shuffled, and opens the now-playing screen.
        album.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(new HashSet<>(Arrays.asList(cedar, birch)), queued());
        assertTrue(MusicController.isPlaying());
        assertEquals(NowPlayingActivity.class.getName(), started());
    }

    @Test
    public void artistDetailPlaysTheArtistsSongsFromATappedOne() {
        // Page 4 lists artists; Ann's detail shows her two songs with their album.
        tap(tab(4), "Ann");
        View artist = top();
        assertEquals(Arrays.asList("Birch", "One", "Cedar", "One"), texts(artist, new ArrayList<>()));
        // Tapping Cedar queues Birch and Cedar in shown order and starts at position 1.
        row(artist, R.id.recycler_view_songs, 1).performClick();
        idle();
        assertEquals(Arrays.asList(birch, cedar), toList(MusicController.getQueue()));
        assertEquals(1, MusicController.getQueuePosition());
    }

    @Test
    public void genresTabListsGenresWithSongsAndTheirDetailShufflesThem() {
        View genres = tab(5);
        // Jazz is missing, since its only song sits in the excluded folder.
        assertEquals(Arrays.asList("Pop", "2 songs", "Rock", "1 song"), texts(genres.findViewById(R.id.recyclerview), new ArrayList<>()));

        tap(genres, "Pop");
        View genre = top();
        assertEquals("Pop", ((CollapsingToolbarLayout) genre.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertNotNull(((android.widget.ImageView) genre.findViewById(R.id.artist_art)).getDrawable());
        // The detail list shows an Albums header with One, then Shuffle all with the song count 2,
        // then each song with its album.
        assertEquals(Arrays.asList("Albums", "One", "Shuffle all", "2", "Birch", "One", "Cedar", "One"),
                texts(genre.findViewById(R.id.recycler_view_songs), new ArrayList<>()));

        // Shuffle all queues just the genre's two songs and starts playback.
        tap(genre, "Shuffle all");
        assertEquals(new HashSet<>(Arrays.asList(cedar, birch)), queued());
        assertTrue(MusicController.isPlaying());
    }

    @Test
    public void theLastOpenedTabComesBackOnlyWhenTheSettingAsks() {
        tab(3);
        // With the default setting, the restarted activity reopens the albums page, where the fab
        // is hidden.
        controller.pause().stop().destroy();
        launch();
        assertEquals(3, pager().getCurrentItem());
        assertFalse(main.findViewById(R.id.fab).isShown());

        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("start_page_preference_latopened", false).commit();
        controller.pause().stop().destroy();
        launch();
        assertEquals(0, pager().getCurrentItem());
    }
}
