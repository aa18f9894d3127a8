/*
 * Reads a playlist's members through Song's standard query, pointed at the members table.
 * getSongIds keeps only the song ids, in play order.
 */
package power.musicplayer.audioplayer.mp3player.favourites;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.data.MediaQueryHelper;
import power.musicplayer.audioplayer.mp3player.models.MediaQuery;
import power.musicplayer.audioplayer.mp3player.models.Song;

/**
 * Loads the songs of a stored playlist in play order.
 */
public class PlaylistSongLoader {

    public static List<Song> loadPlaylistSongs(Context context, long playlistId) {
        MediaQuery query = Song.getQuery();
        query.uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // The array is cloned so the change below lands in this query's own array, not in the
        // array the query came with.
        query.projection = query.projection.clone();
        // In the members table, column 0 must be the song's AUDIO_ID rather than the member row's
        // _ID, so Song::new reads the song id from the same position.
        query.projection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        query.sort = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
        return MediaQueryHelper.queryList(context, Song::new, query);
    }

    public static List<Long> getSongIds(Context context, long playlistId) {
        List<Long> ids = new ArrayList<>();
        for (Song song : loadPlaylistSongs(context, playlistId)) {
            ids.add(song.id);
        }
        return ids;
    }
}
