package power.musicplayer.audioplayer.mp3player.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Makes the activity's open playlist pages load their songs again, e.g. after a song was removed
 * from the playlist.
 */
public class PlaylistRefresher {

    public static void refresh(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaylistDetailFragment) {
                ((PlaylistDetailFragment) fragment).reload();
            }
        }
    }
}
