/*
 * Reads a single row of MediaStore's album table, found by appending the id to the albums content
 * URI, and maps its columns by position into an Album.
 */
package power.musicplayer.audioplayer.mp3player.loaders;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.data.MediaQueryHelper;
import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.models.MediaQuery;

/**
 * Loads one MediaStore album with its song count and first year.
 */
public class AlbumLoader {

    /** The album with this id, or null. */
    public static Album getAlbum(Context context, long albumId) {
        // The projection order fixes the indices read below: 0 id, 1 album, 2 artist, 3 artist id,
        // 4 song count, 5 first year.
        MediaQuery query = new MediaQuery.MediaQueryBuilder()
                .uri(ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId))
                .projection(new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.FIRST_YEAR})
                .build();
        List<Album> albums = MediaQueryHelper.queryList(context, cursor -> new Album(cursor.getLong(0),
                cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getInt(4), cursor.getInt(5)), query);
        // An unknown id gives no row and so null; otherwise the first row is returned.
        return albums.isEmpty() ? null : albums.get(0);
    }
}
