package power.musicplayer.audioplayer.mp3player.favourites;

import android.content.Context;

import java.util.List;

/**
 * The play history store as the playlist list reads its auto playlists.
 */
public class SmartPlaylistLoader extends PlayHistoryStore {

    public static List<Long> loadSmartPlaylist(Context context, Type type) {
        return query(context, type);
    }
}
