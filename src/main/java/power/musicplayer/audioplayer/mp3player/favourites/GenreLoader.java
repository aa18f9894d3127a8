/*
 * Reuses Song's standard query and swaps only its uri for the genre's members table. The
 * selection, projection and order therefore stay those of the library query.
 */
package power.musicplayer.audioplayer.mp3player.favourites;

import android.content.Context;
import android.provider.MediaStore;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.data.MediaQueryHelper;
import power.musicplayer.audioplayer.mp3player.models.MediaQuery;
import power.musicplayer.audioplayer.mp3player.models.Song;

/**
 * Loads the MediaStore songs of one genre, by title.
 */
public class GenreLoader {

    public static List<Song> getSongsForGenre(Context context, int genreId) {
        MediaQuery query = Song.getQuery();
        // "external" names the external volume; the id is the MediaStore genre id, as Genre holds
        // it.
        query.uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
        return MediaQueryHelper.queryList(context, Song::new, query);
    }
}
