package power.musicplayer.audioplayer.mp3player.data;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;
import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.models.Genre;
import power.musicplayer.audioplayer.mp3player.models.Artist;
import power.musicplayer.audioplayer.mp3player.models.Directory;
import power.musicplayer.audioplayer.mp3player.models.ExcludedFolder;
import power.musicplayer.audioplayer.mp3player.models.MediaQuery;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.models.folder.FolderItem;
import power.musicplayer.audioplayer.mp3player.provider.ExcludedFolderStore;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;
import power.musicplayer.audioplayer.mp3player.utils.MusicUtils;
import power.musicplayer.audioplayer.mp3player.utils.StorageUtils;

/**
 * The music library: the MediaStore songs less those in excluded or ignored folders, and the
 * albums, artists and folders they make up, plus the genres. The song list is loaded once, kept,
 * and loaded again (and emitted again to every subscriber) when MediaStore's audio changes or the
 * excluded folders change; release() drops it so the next read loads afresh. The genres are read
 * again when MediaStore's genres change.
 */
public class MusicRepository {

    private static final MusicRepository INSTANCE = new MusicRepository();

    private final BehaviorSubject<List<Song>> songs = BehaviorSubject.create();
    private boolean loaded;
    private ContentObserver observer;

    public static MusicRepository getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return AppContext.getInstance().getContext();
    }

    /** The library's songs in title order: the current list, then each reloaded one. */
    public Observable<List<Song>> getSongs() {
        return Observable.defer(() -> {
            load();
            return songs;
        });
    }

    public Observable<List<Song>> getSongs(Predicate<Song> filter) {
        return getSongs().map(list -> {
            List<Song> matching = new ArrayList<>();
            for (Song song : list) {
                if (filter.test(song)) {
                    matching.add(song);
                }
            }
            return matching;
        });
    }

    /** The library's songs that match, once. */
    public Single<List<Song>> filterSongs(Predicate<Song> filter) {
        return getSongs(filter).first(Collections.emptyList());
    }

    /**
     * The library's songs for the given songs or song ids, in their order; those not in the
     * library are left out.
     */
    public List<Song> getSongs(Context context, List<?> songsOrIds) {
        Map<Long, Song> byId = new HashMap<>();
        for (Song song : getSongs().blockingFirst()) {
            byId.put(song.id, song);
        }
        List<Song> result = new ArrayList<>();
        for (Object item : songsOrIds) {
            Song song = byId.get(item instanceof Song ? ((Song) item).id : ((Number) item).longValue());
            if (song != null) {
                result.add(song);
            }
        }
        return result;
    }

    /** The albums of the library's songs, by title. */
    public Observable<List<Album>> getAlbums() {
        return getSongs().map(list -> sorted(MusicUtils.groupSongsByAlbum(list), album -> album.title));
    }

    /** The artists of the library's albums, by name. */
    public Observable<List<Artist>> getArtists() {
        return getAlbums().map(list -> sorted(MusicUtils.groupAlbumsByArtist(list), artist -> artist.name));
    }

    /**
     * The genres MediaStore lists, by name, and again each time MediaStore's genres change (a
     * rename); their counts and art are for the caller to fill.
     */
    public Observable<List<Genre>> getGenres() {
        MediaQuery query = new MediaQuery.MediaQueryBuilder()
                .uri(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI)
                .projection(new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME})
                .sort(MediaStore.Audio.Genres.NAME)
                .build();
        return Observable.<Boolean>create(emitter -> {
            ContentObserver genresChanged = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    emitter.onNext(true);
                }
            };
            context().getContentResolver().registerContentObserver(
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, true, genresChanged);
            emitter.setCancellable(() -> context().getContentResolver().unregisterContentObserver(genresChanged));
            emitter.onNext(true);
        }).map(change -> MediaQueryHelper.queryList(context(),
                cursor -> new Genre(cursor.getInt(0), cursor.getString(1), -1, 0), query));
    }

    /** The folders holding the library's songs, by name. */
    public Observable<List<Directory>> getDirectories() {
        return getSongs().map(list -> {
            List<Directory> directories = new ArrayList<>();
            for (Map.Entry<String, Integer> folder : countByFolder(list).entrySet()) {
                String path = folder.getKey();
                directories.add(new Directory(Directory.idFor(path), new File(path).getName(), path, folder.getValue()));
            }
            return sorted(directories, directory -> directory.name);
        });
    }

    /**
     * Every folder holding MediaStore songs, excluded ones too, and every folder on the device's
     * storage holding audio files MediaStore does not know yet, by path: the scan picker's choice.
     */
    public Observable<List<FolderItem>> getFolders() {
        return Observable.fromCallable(() -> {
            List<FolderItem> folders = new ArrayList<>();
            Map<String, Integer> counts = countByFolder(queryAll());
            List<String> roots = StorageUtils.getSdCardPaths();
            roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            for (String root : roots) {
                if (root != null) {
                    addAudioFolders(new File(root), counts);
                }
            }
            for (Map.Entry<String, Integer> folder : counts.entrySet()) {
                String path = folder.getKey();
                folders.add(new FolderItem(path, new File(path).getName(), folder.getValue()));
            }
            return sorted(folders, folder -> folder.path);
        });
    }

    public Observable<List<ExcludedFolder>> getExcludedFolders() {
        return Observable.fromCallable(() -> ExcludedFolderStore.getInstance().getAll(context()));
    }

    /** Drops the loaded songs; the next read loads them again. */
    public synchronized void release() {
        loaded = false;
        if (observer != null) {
            context().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /** Loads the songs again now if they were loaded, emitting the new list. */
    public void reload() {
        synchronized (this) {
            if (!loaded) {
                return;
            }
            loaded = false;
        }
        load();
    }

    private void load() {
        synchronized (this) {
            if (loaded) {
                return;
            }
            if (observer == null) {
                observer = new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        reload();
                    }
                };
                context().getContentResolver().registerContentObserver(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer);
            }
            List<Song> library = new ArrayList<>();
            List<ExcludedFolder> excluded = ExcludedFolderStore.getInstance().getAll(context());
            for (Song song : queryAll()) {
                if (!isExcluded(song.path, excluded)) {
                    library.add(song);
                }
            }
            loaded = true;
            // Told under the lock, so that a list loaded later is never told before this one.
            songs.onNext(library);
        }
    }

    private static List<Song> queryAll() {
        return MediaQueryHelper.queryList(context(), Song::new, Song.getQuery());
    }

    /** Whether the file lies in one of the folders or below it. */
    static boolean isExcluded(String path, List<ExcludedFolder> excluded) {
        for (ExcludedFolder folder : excluded) {
            if (path != null && path.startsWith(folder.path.endsWith("/") ? folder.path : folder.path + "/")) {
                return true;
            }
        }
        return false;
    }

    /** Adds the folder and those below it that hold audio files, with their number of files, unless already there. */
    private static void addAudioFolders(File folder, Map<String, Integer> counts) {
        File[] files = folder.listFiles();
        int audioFiles = 0;
        for (File file : files != null ? files : new File[0]) {
            if (file.isDirectory()) {
                addAudioFolders(file, counts);
            } else if (MusicUtils.isAudioFile(file.getName())) {
                audioFiles++;
            }
        }
        if (audioFiles > 0 && !counts.containsKey(folder.getAbsolutePath())) {
            counts.put(folder.getAbsolutePath(), audioFiles);
        }
    }

    private static Map<String, Integer> countByFolder(List<Song> list) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Song song : list) {
            String folder = new File(song.path).getParent();
            Integer count = counts.get(folder);
            counts.put(folder, count == null ? 1 : count + 1);
        }
        return counts;
    }

    private interface Key<T> {
        String of(T item);
    }

    private static <T> List<T> sorted(List<T> list, Key<T> key) {
        Collections.sort(list, (a, b) -> lower(key.of(a)).compareTo(lower(key.of(b))));
        return list;
    }

    private static String lower(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }
}
