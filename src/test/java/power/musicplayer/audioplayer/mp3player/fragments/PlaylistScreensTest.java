/*
 * Drives the home screen's Playlists tab against a music folder of three songs, Alpha, Beta and
 * Gamma. setUp sends RxJava io work to trampoline so loads finish inline, and computation work to
 * the TestScheduler time so the tab's delayed reloads wait until a test advances it. It then
 * builds the stored playlist Mix from Alpha and Beta, marks Gamma as a favourite, opens
 * MainActivity and selects the tab at index 1. Tests reach views through tab, detail, find and
 * rowMenu, and drain the main looper with idle or reloadAfterBroadcast between steps. pick and
 * waitFor poll until the song picker's list has arrived.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.adapters.PlaylistAdapter;
import power.musicplayer.audioplayer.mp3player.activities.SetNewPlaylistActivity;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.favourites.FavouriteUtils;
import power.musicplayer.audioplayer.mp3player.favourites.PlaylistSongLoader;
import power.musicplayer.audioplayer.mp3player.models.Playlist;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.choices;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.choose;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.click;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.find;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.firstEdit;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.texts;

/**
 * The Playlists tab over Alpha, Beta and Gamma: the favourites (Gamma), the auto playlists and
 * the stored playlist Mix (Alpha, Beta), its detail page and the song picker.
 */
@Config(qualifiers = "w360dp-h1000dp")
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {

    /**
     * Gives each test a new directory for the generated mp3 files, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Installed as the computation scheduler in setUp; nothing scheduled there runs until
     * advanceTimeBy or triggerActions is called, which is how reloadAfterBroadcast releases the
     * tab's one-second reload.
     */
    private final TestScheduler time = new TestScheduler();
    private List<Song> songs;
    /**
     * Id of the stored playlist Mix as returned by AppUtils.createPlaylist, used to fill it in
     * setUp.
     */
    private long mix;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Trampoline runs io work on the calling thread at once, so repository and playlist loads
        // complete before the next statement.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        File dir = folder.newFolder("music");
        // The three files differ only in title and share every other tag, so each list row shows
        // its title with Ann beneath it.
        for (String title : new String[]{"Alpha", "Beta", "Gamma"}) {
            TestMedia.song(dir, title + ".mp3", title, "Ann", "One", "Pop", 0, 0, 5);
        }
        TestMedia.addFolder(TestMedia.install(), dir);
        // blockingFirst waits for the first song list; index 0, 1 and 2 are taken as Alpha, Beta
        // and Gamma, the order the screens list them in.
        songs = MusicRepository.getInstance().getSongs().blockingFirst();
        mix = AppUtils.createPlaylist(context, "Mix");
        // Mix starts with Alpha then Beta, which its detail page later shows in that order.
        MusicController.addToPlaylist(context, new long[]{songs.get(0).id, songs.get(1).id}, mix, false);
        // One toggle makes Gamma the only favourite, hence "1 song" on the Favourites row.
        FavouriteUtils.toggleFavourite(context, songs.get(2).id);
        // setup runs the activity through create, start, resume and visible, so its options menu
        // and tabs exist before the tab is selected.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Drains the main looper so the tab's first load is drawn before any test reads it.
        idle();
    }

    @Test
    public void theTabListsFavouritesAutoAndStoredPlaylistsAndOpensOne() {
        // The list is the header then each row's name and size; "5" counts Favourites, the three
        // auto playlists and Mix, which is why Mix sits at adapter index 4 below.
        assertEquals(Arrays.asList("Playlists", "5", "Favourites", "1 song", "Last added", "3 songs",
                "Recently played", "0 songs", "Top tracks", "0 songs", "Mix", "2 songs"), texts(tab(), new ArrayList<>()));
        // A stored playlist's cover is its first song's album art.
        Playlist mixRow = ((PlaylistAdapter) ((RecyclerView) tab().findViewById(R.id.recyclerview)).getAdapter()).getPlaylists().get(4);
        assertEquals(AppUtils.getAlbumArtUri(songs.get(0).albumId).toString(), mixRow.coverUri);

        // The item's title names what selecting it will do, so "Hide auto playlists" means they
        // are shown now.
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.action_view_auto_playlists);
        assertEquals("Hide auto playlists", item.getTitle());
        // Calls the activity's menu handler directly, then idles so the reloaded list is drawn.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
        // With the three auto rows hidden the count drops from 5 to 2.
        assertEquals(Arrays.asList("Playlists", "2", "Favourites", "1 song", "Mix", "2 songs"), texts(tab(), new ArrayList<>()));
        assertEquals("Show auto playlists", shadowOf(main).getOptionsMenu().findItem(R.id.action_view_auto_playlists).getTitle());

        // Opening Mix puts its detail page in fragment_container, where detail() reads its list.
        click(find(tab(), "Mix"));
        // "Shuffle all" and the count form the header; each song row gives title then artist.
        assertEquals(Arrays.asList("Shuffle all", "2", "Alpha", "Ann", "Beta", "Ann"), texts(detail(), new ArrayList<>()));
    }

    @Test
    public void aNewPlaylistIsNamedAndFilledFromTheSongPicker() throws Exception {
        // The add button opens an AlertDialog asking for the new playlist's name.
        click(tab().findViewById(R.id.iv_add_play_list));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = firstEdit(dialog.getWindow().getDecorView());
        // An empty name keeps the dialog open and sets an error on the field instead.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.playlist_name_empty), String.valueOf(name.getError()));
        name.setText("Mix");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A name already held by a stored playlist is refused with playlist_name_used formatted
        // with that name.
        assertEquals(context.getString(R.string.playlist_name_used, "Mix"), String.valueOf(name.getError()));
        name.setText("Trip");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only a new, non-empty name closes the dialog; it also starts the song picker for a
        // result, which pick takes next.
        assertFalse(dialog.isShowing());

        SetNewPlaylistActivity picker = pick(main);
        // The new playlist is empty, so the picker lists all three songs under a Select all row.
        assertEquals(Arrays.asList("Select all", "Alpha", "Ann", "Beta", "Ann", "Gamma", "Ann"),
                texts(picker.findViewById(R.id.recyclerview), new ArrayList<>()));
        click(find(picker.getWindow().getDecorView(), "Select all"));
        // Select all then a tap on Beta unselects Beta, leaving two songs, as the title counts.
        click(find(picker.getWindow().getDecorView(), "Beta"));
        assertEquals("2 songs selected", picker.getSupportActionBar().getTitle());
        // Confirming through action_confrim finishes the picker with RESULT_OK.
        picker.onOptionsItemSelected(shadowOf(picker).getOptionsMenu().findItem(R.id.action_confrim));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Trip is the third entry of this list, after Favourites and Mix.
        long trip = FavouriteUtils.getPlaylists(context, false).get(2).id;
        // The saved ids are Alpha and Gamma, in the order the picker listed them.
        assertEquals(Arrays.asList(songs.get(0).id, songs.get(2).id), PlaylistSongLoader.getSongIds(context, trip));
    }

    @Test
    public void theDetailPageRemovesASongAndAddsPickedOnes() throws Exception {
        click(find(tab(), "Mix"));
        // rowMenu climbs from the Beta text to its row and returns that row's popup button.
        click(rowMenu(find(detail(), "Beta")));
        // The list drops the song's row at once, before its reload (held here) comes.
        TestScheduler load = new TestScheduler();
        // Set after the menu is open, so the removal's io work queues on load and cannot run until
        // triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> load);
        choose("Remove from playlist");
        // Advances the main looper a second so posted and delayed view updates run while the
        // reload is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(find(detail(), "Alpha"));
        assertNull(find(detail(), "Beta"));
        // Trampoline returns before triggerActions so any io work the held reload schedules also
        // runs at once.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        load.triggerActions();
        idle();
        // After the reload the header count is 1 and only Alpha remains.
        assertEquals(Arrays.asList("Shuffle all", "1", "Alpha", "Ann"), texts(detail(), new ArrayList<>()));

        click(detail().findViewById(R.id.iv_add_songs));
        // peek leaves the request queued for pick, which removes it; its intent is kept to route
        // the result back.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        SetNewPlaylistActivity picker = pick(main);
        // For an existing playlist the picker leaves out songs already in it, here Alpha.
        assertEquals(Arrays.asList("Select all", "Beta", "Ann", "Gamma", "Ann"), texts(picker.findViewById(R.id.recyclerview), new ArrayList<>()));
        click(find(picker.getWindow().getDecorView(), "Select all"));
        picker.onOptionsItemSelected(shadowOf(picker).getOptionsMenu().findItem(R.id.action_confrim));
        // Robolectric does not deliver a finished activity's result by itself, so the picker's
        // code and data are handed to main against the original request.
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // Beta and Gamma are appended after Alpha, taking the count to 3.
        assertEquals(Arrays.asList("Shuffle all", "3", "Alpha", "Ann", "Beta", "Ann", "Gamma", "Ann"), texts(detail(), new ArrayList<>()));
    }

    @Test
    public void aStoredPlaylistIsRenamedAndDeletedButNotTheFavourites() {
        click(rowMenu(find(tab(), "Favourites")));
        // The Favourites row's menu offers neither Rename nor Delete; the menu is then dismissed
        // before the next one opens.
        assertFalse(choices().contains("Rename") || choices().contains("Delete"));
        ShadowDialog.getLatestDialog().dismiss();

        click(rowMenu(find(tab(), "Mix")));
        choose("Rename");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = firstEdit(dialog.getWindow().getDecorView());
        // The rename field starts filled with the current name.
        assertEquals("Mix", name.getText().toString());
        name.setText("Road");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Renaming sends a playlist update broadcast, and the tab reloads only after the
        // one-second delay on time.
        reloadAfterBroadcast();
        assertEquals("Road", ((TextView) find(tab(), "Road")).getText());

        click(rowMenu(find(tab(), "Road")));
        choose("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        reloadAfterBroadcast();
        // find returns null once no view in the tab shows that text.
        assertEquals(null, find(tab(), "Road"));
        // Only Favourites remains once Road, formerly Mix, is deleted.
        assertEquals(1, FavouriteUtils.getPlaylists(context, false).size());
    }

    /** The song picker the activity started, once it has listed the songs. */
    private static SetNewPlaylistActivity pick(Activity from) throws InterruptedException {
        // getNext removes the request from the queue, so each call takes the next activity started
        // for a result.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The picker must have been started with request code 120.
        assertEquals(120, started.requestCode);
        // Builds the picker from the captured intent, so it gets the extras the caller set.
        SetNewPlaylistActivity picker = Robolectric.buildActivity(SetNewPlaylistActivity.class, started.intent).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerview);
        // Polls until the adapter is attached, the point at which the song list has arrived.
        waitFor(() -> list.getAdapter() != null);
        return picker;
    }

    /** Lets the main looper run until work on other threads has delivered. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 2000 rounds of 10 ms, about 20 seconds; the caller's next
        // assertion then fails instead.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            // Sleeping lets the other thread progress; idle then runs whatever it posted to the
            // main looper.
            Thread.sleep(10);
            idle();
        }
    }

    /** The tab reloads a second after the last playlist update broadcast. */
    private void reloadAfterBroadcast() {
        // The first idle delivers the broadcast, which schedules the reload on time; the
        // one-second advance fires it and the last idle draws the result.
        idle();
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
    }

    private View tab() {
        return page(main, PlaylistFragment.class);
    }

    /** The view of the home screen's tab of that type. */
    static View page(MainActivity main, Class<?> type) {
        // Tab pages are child fragments of the home screen's top-level fragments; returns the
        // first match's view, or null if none matches.
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : home.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) return page.getView();
            }
        }
        return null;
    }

    private View detail() {
        // Reads the list of whatever fragment fills fragment_container, where an opened playlist's
        // page goes; with none there this throws.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.recyclerview);
    }

    static void idle() {
        // Runs the main-looper tasks due now without advancing its clock, so delayed tasks stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row's menu button. */
    static View rowMenu(View text) {
        while (!(text.getParent() instanceof RecyclerView)) text = (View) text.getParent();
        // The climb stops at the row, the child of the RecyclerView, so the popup button found is
        // that row's; a view outside any RecyclerView ends in a NullPointerException.
        return text.findViewById(R.id.popup_menu);
    }

}
