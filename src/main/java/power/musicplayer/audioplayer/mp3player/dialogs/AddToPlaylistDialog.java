/*
 * Song ids travel in the fragment's arguments under "song_ids", so they survive the dialog being
 * recreated. onCreateDialog reads them back and lists the playlist names one row down, behind the
 * new-playlist row. Every pick ends in addSongs, which adds the ids, sends PlaylistFragment's
 * update broadcast and shows a count toast.
 */
package power.musicplayer.audioplayer.mp3player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.favourites.FavouriteUtils;
import power.musicplayer.audioplayer.mp3player.fragments.PlaylistFragment;
import power.musicplayer.audioplayer.mp3player.models.Playlist;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

/**
 * Adds songs to a playlist the user picks: "new playlist" first, then the stored playlists.
 * A new playlist is named first (checked like any other) and gets the songs once made.
 */
public class AddToPlaylistDialog extends DialogFragment {

    public static AddToPlaylistDialog newInstance(long[] songIds) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        args.putLongArray("song_ids", songIds);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A single song becomes a one-element id array, so both entry points fill the same argument
     * key.
     */
    public static AddToPlaylistDialog newInstance(Song song) {
        return newInstance(new long[]{song.id});
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // This must be the same key that newInstance writes.
        long[] songIds = getArguments().getLongArray("song_ids");
        // Passing false leaves out the auto playlists, so every row after row 0 is a stored
        // playlist, with the favourites first.
        List<Playlist> playlists = FavouriteUtils.getPlaylists(activity, false);
        // There is one extra slot for the new-playlist row: with 3 playlists the array holds 4
        // names, and playlist i sits at row i + 1.
        String[] names = new String[playlists.size() + 1];
        names[0] = getString(R.string.new_playlist);
        for (int i = 0; i < playlists.size(); i++) {
            names[i + 1] = playlists.get(i).name;
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.add_to_playlist)
                .setItems(names, (dialog, which) -> {
                    if (which == 0) {
                        // The songs are added only once the name dialog accepts a name; the id
                        // from createPlaylist is used for both the add and the broadcast.
                        AppUtils.playlistNameDialog(activity, R.string.new_playlist, "",
                                name -> addSongs(activity, songIds, AppUtils.createPlaylist(activity, name), name)).show();
                    } else {
                        // This undoes the one-row shift: row 2 picks playlists.get(1).
                        Playlist playlist = playlists.get(which - 1);
                        addSongs(activity, songIds, playlist.id, playlist.name);
                    }
                })
                .create();
    }

    private static void addSongs(Context context, long[] songIds, long playlistId, String name) {
        MusicController.addToPlaylist(context, songIds, playlistId, false);
        // The broadcast is sent after the add and carries the id of the playlist that changed.
        PlaylistFragment.sendUpdateBroadcast(context, playlistId);
        // The count chooses the plural form and fills the first placeholder; the playlist name
        // fills the second.
        Toast.makeText(context, context.getResources().getQuantityString(R.plurals.Nsongs_added_to,
                songIds.length, songIds.length, name), Toast.LENGTH_SHORT).show();
    }
}
