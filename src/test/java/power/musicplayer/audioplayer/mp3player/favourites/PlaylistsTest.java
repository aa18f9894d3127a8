/*
 * Checks the loaders and stores behind the playlist screens: last added, play history, favourites
 * and song lookups. Before each test, setUp writes three one-second songs A, B and C into one
 * folder, adds that folder to a fresh MediaProvider, and keeps the repository's song list. That
 * list is sorted by title, so index 0 is A, 1 is B and 2 is C throughout.
 */
package power.musicplayer.audioplayer.mp3player.favourites;

import android.content.Context;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.models.Directory;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = AppContext.getInstance().getContext();
    private MediaProvider provider;
    private File music;
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        provider = TestMedia.install();
        music = tmp.newFolder("music");
        for (String title : new String[]{"A", "B", "C"}) {
            TestMedia.song(music, title + ".mp3", title, "X", "Y", null, 0, 0, 1);
        }
        TestMedia.addFolder(provider, music);
        songs = MusicRepository.getInstance().getSongs().blockingFirst();
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return titles;
    }

    @Test
    public void lastAddedListsSongsAddedSinceTheCutOffNewestFirst() {
        long now = System.currentTimeMillis();
        // Files dated 60 days, 2 days and 1 hour ago; the folder is added again so the provider
        // reads the new dates.
        new File(music, "A.mp3").setLastModified(now - 60L * 24 * 3600 * 1000);
        new File(music, "B.mp3").setLastModified(now - 2L * 24 * 3600 * 1000);
        new File(music, "C.mp3").setLastModified(now - 3600 * 1000);
        provider.addFolder(music);

        // With the default cutoff, A at 60 days is left out; the rest come newest first, C then B.
        assertEquals(Arrays.asList("C", "B"), titles(LastAddedLoader.loadLastAdded(context)));
        // A cutoff one day back leaves only C, added an hour ago.
        Preferences.getInstance(context).setLastAddedCutoff(now - 24 * 3600 * 1000);
        assertEquals(Collections.singletonList(songs.get(2).id), LastAddedLoader.getSongIds(context));
        Preferences.getInstance(context).setLastAddedCutoff(0);
    }

    @Test
    public void playHistoryGivesRecentlyPlayedAndTopTracks() {
        // Plays A once, B twice and C once, in the order A, B, B, C.
        for (int i : new int[]{0, 1, 1, 2}) {
            PlayHistoryStore.addSongId(context, songs.get(i).id);
        }
        List<Long> recent = PlayHistoryStore.query(context, PlayHistoryStore.Type.RecentSongs);
        // Recent lists each song once, last played first: C, B, A.
        assertEquals(Arrays.asList("C", "B", "A"), titles(SongLoader.loadSongs(recent)));
        // B leads with two plays; C and A have one each, and C, played later, comes before A.
        assertEquals(Arrays.asList("B", "C", "A"), titles(SongLoader.loadSongs(
                PlayHistoryStore.query(context, PlayHistoryStore.Type.TopTracks))));
    }

    @Test
    public void favouritesToggle() {
        long id = songs.get(1).id;
        assertFalse(FavouriteUtils.isFavourite(context, id));
        // toggleFavourite returns the new state, true after adding.
        assertTrue(FavouriteUtils.toggleFavourite(context, id));
        assertTrue(FavouriteUtils.isFavourite(context, id));
        assertFalse(FavouriteUtils.isFavourite(context, songs.get(0).id));
        // A second toggle removes it and returns false.
        assertFalse(FavouriteUtils.toggleFavourite(context, id));
        assertFalse(FavouriteUtils.isFavourite(context, id));
    }

    @Test
    public void songsAreFoundByIdPathAndFolder() {
        Song b = songs.get(1);
        assertEquals(b, SongLoader.getSongForId(context, b.id));
        assertEquals(b, SongLoader.getSongByPath(context, b.path));
        assertNull(SongLoader.getSongByPath(context, b.path + ".gone"));
        // The folder's id comes from its path, and the folder holds all three songs in the same
        // order.
        assertEquals(songs, SongLoader.getSongsForFolder(context, Directory.idFor(music.getPath())));
        assertEquals(songs, SongLoader.getAllSongs(context));
    }
}
