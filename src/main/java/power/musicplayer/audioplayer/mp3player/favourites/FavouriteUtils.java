package power.musicplayer.audioplayer.mp3player.favourites;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.models.Playlist;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils.PlaylistType;

/**
 * The playlists (the favourites first, then the auto playlists when asked, then the other stored
 * MediaStore playlists by name) and the favourites. The favourites are the stored playlist named
 * FAVOURITES, made when first needed; the playlist list's row 0 is theirs (its own icon, no
 * rename or delete).
 */
public class FavouriteUtils {

    public static final String FAVOURITES = "Favourites";

    public static List<Playlist> getPlaylists(Context context, boolean showAutoPlaylists) {
        List<Playlist> playlists = new ArrayList<>();
        long favourites = favouritesId(context, true);
        playlists.add(new Playlist(favourites, FAVOURITES, PlaylistSongLoader.getSongIds(context, favourites).size()));
        if (showAutoPlaylists) {
            playlists.add(new Playlist(PlaylistType.LastAdded.id, context.getString(R.string.playlist_last_added), 0));
            playlists.add(new Playlist(PlaylistType.RecentlyPlayed.id, context.getString(R.string.playlist_recently_played), 0));
            playlists.add(new Playlist(PlaylistType.TopTracks.id, context.getString(R.string.playlist_top_tracks), 0));
        }
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                MediaStore.Audio.Playlists._ID + "<>?", new String[]{String.valueOf(favourites)},
                MediaStore.Audio.Playlists.NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                playlists.add(new Playlist(id, cursor.getString(1), PlaylistSongLoader.getSongIds(context, id).size()));
            }
        }
        return playlists;
    }

    public static boolean isFavourite(Context context, long songId) {
        long playlistId = favouritesId(context, false);
        return playlistId != -1 && PlaylistSongLoader.getSongIds(context, playlistId).contains(songId);
    }

    /** Marks the song a favourite, or unmarks it if it was one; returns whether it is one now. */
    public static boolean toggleFavourite(Context context, long songId) {
        long favourites = favouritesId(context, true);
        if (isFavourite(context, songId)) {
            context.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", favourites),
                    MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(songId)});
            return false;
        }
        MusicController.addToPlaylist(context, new long[]{songId}, favourites, false);
        return true;
    }

    /** The favourites playlist's id; -1 when there is none and create is false. */
    private static long favouritesId(Context context, boolean create) {
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?",
                new String[]{FAVOURITES}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        if (!create) {
            return -1;
        }
        return AppUtils.createPlaylist(context, FAVOURITES);
    }
}
