package power.musicplayer.audioplayer.mp3player.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.SetNewPlaylistActivity;
import power.musicplayer.audioplayer.mp3player.fragments.PlaylistFragment;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

/**
 * Asks for a new playlist's name (not empty, not used yet), makes the playlist and goes on to
 * SetNewPlaylistActivity to pick its songs; its result comes back to the activity as request 120.
 */
public class CreatePlaylistDialog extends DialogFragment {

    public static CreatePlaylistDialog newInstance() {
        return new CreatePlaylistDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        return AppUtils.playlistNameDialog(activity, R.string.new_playlist, "", name -> {
            long playlistId = AppUtils.createPlaylist(activity, name);
            PlaylistFragment.sendUpdateBroadcast(activity, playlistId);
            SetNewPlaylistActivity.start(activity, playlistId, name, null);
        });
    }
}
