/*
 * Turns a list of MediaStore song ids, by default the player's queue, into Song objects in the
 * same order. getSongs adds an IN clause over a chunk of ids to the songs query's own selection,
 * and collects every row it gets back in a map keyed by id. It then walks the ids again, so the
 * result follows the id order rather than the cursor's order.
 */
package power.musicplayer.audioplayer.mp3player.favourites;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.models.MediaQuery;
import power.musicplayer.audioplayer.mp3player.models.Song;

/**
 * Loads the play queue, or any list of song ids, as Songs in the order of the ids.
 */
public class QueueLoader {

    /** Ids per query, under SQLite's limit on parameters. */
    private static final int CHUNK = 500;

    public static List<Song> getQueueSongs(Context context) {
        return getSongs(context, MusicController.getQueue());
    }

    /** Ids that are not in the library are left out. */
    public static List<Song> getSongs(Context context, long[] ids) {
        MediaQuery query = Song.getQuery();
        Map<Long, Song> byId = new HashMap<>();
        // For 1,200 ids the queries cover indices 0–499, 500–999 and 1,000–1,199; an empty array
        // runs no query and returns an empty list.
        for (int from = 0; from < ids.length; from += CHUNK) {
            int to = Math.min(ids.length, from + CHUNK);
            String[] args = new String[to - from];
            StringBuilder marks = new StringBuilder();
            for (int i = from; i < to; i++) {
                args[i - from] = String.valueOf(ids[i]);
                // One bound placeholder per id, e.g. "?,?,?" for three ids, matching args index
                // for index.
                marks.append(i == from ? "?" : ",?");
            }
            try (Cursor cursor = context.getContentResolver().query(query.uri, query.projection,
                    query.selection + " AND " + MediaStore.Audio.Media._ID + " IN (" + marks + ")", args, null)) {
                // A null cursor simply adds nothing for this chunk.
                while (cursor != null && cursor.moveToNext()) {
                    Song song = new Song(cursor);
                    byId.put(song.id, song);
                }
            }
        }
        List<Song> songs = new ArrayList<>();
        // A repeated id yields the same Song object once per occurrence, since the map is read for
        // each id.
        for (long id : ids) {
            Song song = byId.get(id);
            if (song != null) songs.add(song);
        }
        return songs;
    }
}
