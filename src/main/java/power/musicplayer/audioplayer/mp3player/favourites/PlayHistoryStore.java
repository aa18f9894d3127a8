package power.musicplayer.audioplayer.mp3player.favourites;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.provider.AppDatabase;

/**
 * The play history: per song id, when it was last played and how often. It gives the "recently
 * played" (latest first) and "top tracks" (most played first) auto playlists as song id lists.
 */
public class PlayHistoryStore {

    static final int MAX_SONGS = 100;

    public enum Type {
        RecentSongs, TopTracks
    }

    /** Records a play of the song now (kept later than every earlier play, so plays stay in order). */
    public static void addSongId(Context context, long songId) {
        try (AppDatabase database = new AppDatabase(context)) {
            database.getWritableDatabase().execSQL("INSERT OR REPLACE INTO play_history (song_id, last_played, play_count)"
                            + " VALUES (?, MAX(?, 1 + IFNULL((SELECT MAX(last_played) FROM play_history), 0)),"
                            + " 1 + IFNULL((SELECT play_count FROM play_history WHERE song_id=?), 0))",
                    new Object[]{songId, System.currentTimeMillis(), songId});
        }
    }

    /** The ids of the recently played or most played songs, at most MAX_SONGS. */
    public static List<Long> query(Context context, Type type) {
        String order = type == Type.TopTracks ? "play_count DESC, last_played DESC" : "last_played DESC";
        List<Long> ids = new ArrayList<>();
        try (AppDatabase database = new AppDatabase(context);
             Cursor cursor = database.getReadableDatabase().query("play_history", new String[]{"song_id"},
                     null, null, null, null, order, String.valueOf(MAX_SONGS))) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }
}
