/*
 * Checks MusicRepository and the loaders it works with against a MediaProvider that TestMedia
 * installs fresh before each test, fed with tagged audio files written into a temporary folder.
 * The tests cover lists built from tags, folder exclusion and ignoring, lookups by lists of ids or
 * songs, and live updates after a MediaStore edit. The repository serves its lists as RxJava
 * streams: blockingFirst takes the current value, while a TestObserver keeps every emission so a
 * test can read the list sent after a change.
 */
package power.musicplayer.audioplayer.mp3player.data;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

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

import io.reactivex.observers.TestObserver;
import power.musicplayer.audioplayer.mp3player.favourites.GenreLoader;
import power.musicplayer.audioplayer.mp3player.loaders.AlbumLoader;
import power.musicplayer.audioplayer.mp3player.loaders.DirectoryLoader;
import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.models.Genre;
import power.musicplayer.audioplayer.mp3player.models.Artist;
import power.musicplayer.audioplayer.mp3player.models.Directory;
import power.musicplayer.audioplayer.mp3player.models.ExcludedFolder;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.models.folder.FolderItem;
import power.musicplayer.audioplayer.mp3player.provider.ExcludedFolderStore;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MusicRepositoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The process's context, as the repository uses it (AppContext keeps the first application). */
    private final Context context = AppContext.getInstance().getContext();
    /**
     * One singleton serves every test; setUp installs a new provider before each one.
     */
    private final MusicRepository repository = MusicRepository.getInstance();
    private MediaProvider provider;

    @Before
    public void setUp() {
        provider = TestMedia.install();
    }

    /**
     * Keeps the songs' order, so the asserted lists also check sorting; an empty input gives an
     * empty list.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return titles;
    }

    @Test
    public void songsAlbumsArtistsAndGenresComeFromTheFilesTags() throws Exception {
        File music = tmp.newFolder("music");
        // The arguments are folder, file name, title, artist, album, genre, track number, year and
        // a length that the repository reports in milliseconds: 3 here becomes the 3000 checked
        // below.
        TestMedia.song(music, "1.mp3", "Rain", "Ann", "Weather", "Jazz", 2, 2001, 3);
        TestMedia.song(music, "2.mp3", "Cloud", "Ann", "Weather", "Jazz", 1, 2001, 2);
        TestMedia.song(music, "3.mp3", "Bells", "Bob", "Noise", "Rock", 1, 0, 1);
        // addFolder returns how many songs it added, here all three files.
        assertEquals(3, TestMedia.addFolder(provider, music));

        List<Song> songs = repository.getSongs().blockingFirst();
        // Songs come back sorted by title, which puts Rain at index 2.
        assertEquals(Arrays.asList("Bells", "Cloud", "Rain"), titles(songs));
        Song rain = songs.get(2);
        assertEquals("Ann", rain.artistName);
        assertEquals("Weather", rain.albumName);
        assertEquals(2, rain.trackNumber);
        // 3 seconds read as 3000 ms, with 50 ms of slack.
        assertEquals(3000, rain.duration, 50);

        List<Album> albums = repository.getAlbums().blockingFirst();
        // Albums sort by title, Noise before Weather; Weather holds Rain and Cloud.
        assertEquals("Noise", albums.get(0).title);
        assertEquals("Weather", albums.get(1).title);
        assertEquals(2, albums.get(1).songCount);
        List<Artist> artists = repository.getArtists().blockingFirst();
        // Ann is first with two songs; Bob, second, has the one album Noise.
        assertEquals("Ann", artists.get(0).name);
        assertEquals(2, artists.get(0).songCount);
        assertEquals(1, artists.get(1).albumCount);

        List<Genre> genres = repository.getGenres().blockingFirst();
        assertEquals("Jazz", genres.get(0).name);
        assertEquals("Rock", genres.get(1).name);
        // Jazz holds only Cloud and Rain; Bells is tagged Rock.
        assertEquals(Arrays.asList("Cloud", "Rain"), titles(GenreLoader.getSongsForGenre(context, genres.get(0).id)));
        // The year comes from the tag; Bells carries year 0.
        assertEquals(2001, AlbumLoader.getAlbum(context, rain.albumId).year);
    }

    @Test
    public void excludedAndBlacklistedFoldersLeaveTheLibrary() throws Exception {
        File kept = tmp.newFolder("kept");
        File excluded = tmp.newFolder("excluded");
        File ignored = tmp.newFolder("ignored");
        // A null genre is accepted for songs that need none.
        TestMedia.song(kept, "k.mp3", "Kept", "A", "X", null, 1, 0, 1);
        // This song sits one level below the folder that gets excluded, so the check shows that
        // exclusion reaches subfolders.
        TestMedia.song(new File(excluded, "deeper"), "e.mp3", "Excluded", "A", "X", null, 2, 0, 1);
        TestMedia.song(ignored, "i.mp3", "Ignored", "A", "X", null, 3, 0, 1);
        // Adding the temp root scans all three folders and their subfolders.
        TestMedia.addFolder(provider, tmp.getRoot());
        // Subscribes before the exclusions, so emission 0 is the full library and later emissions
        // follow each change.
        TestObserver<List<Song>> library = repository.getSongs().test();

        // The first list names paths to exclude; the second, empty here, names exclusions to drop,
        // as the call near the end shows.
        ExcludedFolderStore.getInstance().update(context, Collections.singletonList(excluded.getPath()),
                Collections.<ExcludedFolder>emptyList());
        ExcludedFolderStore.getInstance().insert(context, new ExcludedFolder(ignored.getPath(), 1));

        // Emission 2 is the list sent after both changes (0 initial, 1 after update, 2 after
        // insert), and only Kept remains.
        assertEquals(Collections.singletonList("Kept"), titles(library.values().get(2)));
        List<Directory> directories = repository.getDirectories().blockingFirst();
        assertEquals(1, directories.size());
        // A directory's id is derived from its path, so the same path always gives the same id.
        assertEquals(Directory.idFor(kept.getPath()), directories.get(0).id);
        assertEquals(1, directories.get(0).songCount);
        assertEquals("kept", DirectoryLoader.getDirectory(context, directories.get(0).id).name);
        // Both the excluded and the ignored folder are listed as exclusions.
        assertEquals(2, repository.getExcludedFolders().blockingFirst().size());
        // The scan picker still offers every folder, excluded ones included.
        List<FolderItem> folders = repository.getFolders().blockingFirst();
        // The picker's first entry is "deeper", the song's own folder, not the "excluded" folder
        // above it.
        assertEquals(3, folders.size());
        assertEquals("deeper", folders.get(0).name);

        // Passing every current exclusion as the list to drop clears them, and all three songs
        // come back.
        ExcludedFolderStore.getInstance().update(context, Collections.<String>emptyList(),
                repository.getExcludedFolders().blockingFirst());
        assertEquals(3, repository.getSongs().blockingFirst().size());
    }

    @Test
    public void listsOfSongsOrIdsKeepTheirOrderAndLoseWhatTheLibraryLacks() throws Exception {
        File music = tmp.newFolder("music");
        TestMedia.song(music, "a.mp3", "A", "X", "Y", null, 1, 0, 1);
        TestMedia.song(music, "b.mp3", "B", "X", "Y", null, 2, 0, 1);
        TestMedia.addFolder(provider, music);
        List<Song> songs = repository.getSongs().blockingFirst();

        // 999 matches no song; the ids are Objects, so a list of Longs or of Songs can be passed.
        List<Object> ids = Arrays.<Object>asList(songs.get(1).id, 999L, songs.get(0).id);
        // The result follows the input order, B before A, and the missing id is dropped rather
        // than failing.
        assertEquals(Arrays.asList("B", "A"), titles(repository.getSongs(context, ids)));
        assertEquals(Arrays.asList("B", "A"), titles(repository.getSongs(context, Arrays.asList(songs.get(1), songs.get(0)))));
        // filterSongs returns a Single of the songs passing the predicate; only B has track 2.
        assertEquals(Collections.singletonList("B"), titles(repository.filterSongs(song -> song.trackNumber == 2).blockingGet()));
    }

    @Test
    public void aTagEditInMediaStoreReachesTheSubscribers() throws Exception {
        File music = tmp.newFolder("music");
        TestMedia.song(music, "a.mp3", "Old", "X", "Y", null, 1, 0, 1);
        TestMedia.addFolder(provider, music);
        // Subscribing first means the edit below shows up as a second emission.
        TestObserver<List<Song>> library = repository.getSongs().test();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, "New");
        values.put(MediaStore.Audio.Media.ALBUM, "Z");
        // The row is chosen by _ID, the first song's id turned to a string for the selection
        // argument.
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media._ID + " = ?", new String[]{"" + library.values().get(0).get(0).id});

        // Emission 1 is the list sent after the provider reported the change.
        Song edited = library.values().get(1).get(0);
        assertEquals("New", edited.title);
        // Z is the only album left once the song moved, so it sits at index 0.
        assertEquals("Z", repository.getAlbums().blockingFirst().get(0).title);
    }
}
