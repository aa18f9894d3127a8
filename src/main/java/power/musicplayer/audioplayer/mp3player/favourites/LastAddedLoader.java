/*
 * Starts from Song's standard query, adds a DATE_ADDED bound to its selection and orders the rows
 * newest first. getSongIds reduces the result to ids in that same order.
 */
package power.musicplayer.audioplayer.mp3player.favourites;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.data.MediaQueryHelper;
import power.musicplayer.audioplayer.mp3player.models.MediaQuery;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;

/**
 * The "last added" auto playlist: songs added in the last four weeks, or since the cut-off kept in
 * Preferences if that is later, newest first.
 */
public class LastAddedLoader {

    /**
     * MediaStore's DATE_ADDED is in seconds, so the window is kept in seconds as well: 4·7·24·3600
     * = 2,419,200.
     */
    static final long FOUR_WEEKS_SECONDS = 4 * 7 * 24 * 3600;

    public static List<Song> loadLastAdded(Context context) {
        // Both bounds are turned into seconds and the later one wins; for example, a cut-off set a
        // week ago narrows the window from four weeks to one.
        long cutoff = Math.max(System.currentTimeMillis() / 1000 - FOUR_WEEKS_SECONDS,
                Preferences.getInstance(context).getLastAddedCutoff() / 1000);
        MediaQuery query = Song.getQuery();
        // The bound is joined with AND, so the base selection must be non-null. Its ? is then the
        // only argument, because args is replaced on the next line.
        query.selection += " AND " + MediaStore.Audio.Media.DATE_ADDED + ">?";
        query.args = new String[]{String.valueOf(cutoff)};
        query.sort = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        return MediaQueryHelper.queryList(context, Song::new, query);
    }

    public static List<Long> getSongIds(Context context) {
        List<Long> ids = new ArrayList<>();
        for (Song song : loadLastAdded(context)) {
            ids.add(song.id);
        }
        return ids;
    }
}
