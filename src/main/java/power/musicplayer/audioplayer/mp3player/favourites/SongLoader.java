package power.musicplayer.audioplayer.mp3player.favourites;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.data.MediaQueryHelper;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.models.Directory;
import power.musicplayer.audioplayer.mp3player.models.MediaQuery;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;

/**
 * Loads songs: one by id or by path from MediaStore, and lists of library songs (all of them, a
 * folder's, or those of a song id list such as the play history gives).
 */
public class SongLoader {

    /** The MediaStore song with this id, or null. */
    public static Song getSongForId(Context context, long id) {
        return first(context, MediaStore.Audio.Media._ID + "=?", String.valueOf(id));
    }

    /** The MediaStore song of this file, or null. */
    public static Song getSongByPath(Context context, String path) {
        return first(context, MediaStore.Audio.Media.DATA + "=?", path);
    }

    private static Song first(Context context, String selection, String arg) {
        MediaQuery query = Song.getQuery();
        query.selection = selection;
        query.args = new String[]{arg};
        List<Song> songs = MediaQueryHelper.queryList(context, Song::new, query);
        return songs.isEmpty() ? null : songs.get(0);
    }

    /** Every song of the library, by title. */
    public static List<Song> getAllSongs(Context context) {
        return MusicRepository.getInstance().getSongs().blockingFirst();
    }

    /** The library's songs of these ids, in the ids' order. */
    public static List<Song> loadSongs(List<Long> songIds) {
        return MusicRepository.getInstance().getSongs(AppContext.getInstance().getContext(), songIds);
    }

    /** The library's songs directly in the folder whose Directory id this is, by title. */
    public static ArrayList<Song> getSongsForFolder(Context context, long folderId) {
        ArrayList<Song> songs = new ArrayList<>();
        for (Song song : getAllSongs(context)) {
            if (Directory.idFor(new File(song.path).getParent()) == folderId) {
                songs.add(song);
            }
        }
        return songs;
    }
}
