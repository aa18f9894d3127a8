/*
 * Drives MainActivity's Folders tab, page 2, and the file browser it opens, over a music folder
 * holding one loose file and two subfolders. setUp routes RxJava io and new-thread work through
 * trampoline so loads finish on the test thread, writes the four files, starts the service,
 * selects the tab and lets it settle. Each screen is read as a flat list of its texts; tab()
 * returns the Folders page and current() returns whatever fragment is on top in
 * fragment_container.
 */
package power.musicplayer.audioplayer.mp3player.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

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
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.favourites.SongLoader;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.StorageUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static power.musicplayer.audioplayer.mp3player.fragments.PlaylistScreensTest.idle;
import static power.musicplayer.audioplayer.mp3player.fragments.PlaylistScreensTest.page;
import static power.musicplayer.audioplayer.mp3player.fragments.PlaylistScreensTest.rowMenu;
import static power.musicplayer.audioplayer.mp3player.fragments.PlaylistScreensTest.waitFor;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.choose;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.click;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.find;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.texts;

/**
 * The Folders tab and the file browser over a music folder holding intro.mp3 and the folders Jazz
 * (Alpha) and Pop (Beta, Gamma).
 */
@Config(qualifiers = "w360dp-h1000dp")
@RunWith(RobolectricTestRunner.class)
public class FolderScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File music;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        music = folder.newFolder("music");
        // The root file and Jazz/a.mp3 give the tab two one-song folders; the root folder counts
        // only its own file.
        TestMedia.song(music, "intro.mp3", "Intro", "Ann", "One", "Jazz", 0, 0, 5);
        TestMedia.song(new File(music, "Jazz"), "a.mp3", "Alpha", "Ann", "One", "Jazz", 0, 0, 5);
        TestMedia.song(new File(music, "Pop"), "b.mp3", "Beta", "Ben", "Two", "Pop", 0, 0, 5);
        TestMedia.song(new File(music, "Pop"), "c.mp3", "Gamma", "Ben", "Two", "Pop", 0, 0, 5);
        // Adding the root folder also takes in both subfolders.
        TestMedia.addFolder(TestMedia.install(), music);
        Robolectric.buildService(MusicService.class).create();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
    }

    @Test
    public void theTabOpensAFolderAndIgnoresOne() throws Exception {
        // Rows are name and song count, in name order, followed by the Directories and Scan music
        // entries.
        assertEquals(Arrays.asList("Jazz", "1 song", "music", "1 song", "Pop", "2 songs", "Directories", "Scan music"),
                texts(tab(), new ArrayList<>()));
        click(find(tab(), "Pop"));
        waitFor(() -> find(current(), "Gamma") != null);
        // The folder screen shows its name, a Search entry, then each song's title and artist.
        assertEquals(Arrays.asList("Pop", "Search", "Beta", "Ben", "Gamma", "Ben"), texts(current(), new ArrayList<>()));
        // Back leaves the folder screen so the tab is on top again for the next step.
        main.onBackPressed();
        idle();

        click(rowMenu(find(tab(), "Jazz")));
        choose("Ignore folder");
        // Jazz is gone from the tab once it is ignored.
        assertEquals(Arrays.asList("music", "1 song", "Pop", "2 songs", "Directories", "Scan music"),
                texts(tab(), new ArrayList<>()));
        List<String> titles = new ArrayList<>();
        // Ignoring the folder also removes Alpha from the library; the rest stay in title order.
        for (Song song : MusicRepository.getInstance().getSongs().blockingFirst()) titles.add(song.title);
        assertEquals(Arrays.asList("Beta", "Gamma", "Intro"), titles);
    }

    @Test
    public void directoriesBrowseTheInternalStorageAndPlayAFile() throws Exception {
        // The device's internal storage is the music folder; a fresh process would read it into
        // StorageUtils (Robolectric keeps static fields from earlier tests).
        ShadowEnvironment.setExternalStorageDirectory(music.toPath());
        StorageUtils.internalStoragePath = music.getAbsolutePath();
        // Neither the hidden folder nor the text file appears in the listing below.
        new File(music, ".hidden").mkdir();
        new File(music, "notes.txt").createNewFile();

        click(find(tab(), "Directories"));
        // The directories screen first offers only Internal storage.
        waitFor(() -> find(current(), "Internal storage") != null);
        assertEquals(Arrays.asList("Directories", "Internal storage"), texts(current(), new ArrayList<>()));
        click(find(current(), "Internal storage"));
        // The header shows "Storage" and the path, then folders with their file counts, then audio
        // files; hidden folders and non-audio files are left out.
        assertEquals(Arrays.asList("Storage", music.getAbsolutePath(), "Jazz", "1 file", "Pop", "2 files", "intro.mp3"),
                texts(current(), new ArrayList<>()));

        // A folder made after the listing only shows once the screen reloads.
        new File(music, "Rock").mkdir();
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
        // onRefresh is called straight on the fragment, which implements the pull-to-refresh
        // listener, and idle lets the reload land.
        idle();
        // Rock has no files, so its row reads "Empty folder".
        assertEquals(Arrays.asList("Storage", music.getAbsolutePath(), "Jazz", "1 file", "Pop", "2 files", "Rock",
                "Empty folder", "intro.mp3"), texts(current(), new ArrayList<>()));

        click(find(current(), "Pop"));
        // Files are listed by file name, not by their title tags.
        assertEquals(Arrays.asList("Pop", new File(music, "Pop").getAbsolutePath(), "b.mp3", "c.mp3"), texts(current(), new ArrayList<>()));
        click(find(current(), "c.mp3"));
        Song gamma = SongLoader.getSongByPath(main, new File(music, "Pop/c.mp3").getAbsolutePath());
        // Tapping a file queues just that file's song, looked up by its absolute path.
        assertArrayEquals(new long[]{gamma.id}, MusicController.getQueue());
    }

    private View tab() {
        // page finds the pager's fragment of the given class and returns its view.
        return page(main, FolderListFragment.class);
    }

    private View current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }
}
