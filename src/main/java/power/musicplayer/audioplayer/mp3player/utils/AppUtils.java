package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helpers shared by the screens.
 */
public class AppUtils {

    /** The app's version code from its package info; 0 if it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Where a list of song ids handed to the player comes from.
     */
    public enum SortOrder {
        NA, Album, Genre
    }

    /**
     * The auto playlists have fixed negative ids; any other id is a stored playlist.
     */
    public enum PlaylistType {
        LastAdded(-1), RecentlyPlayed(-2), TopTracks(-3), NativeList(0);

        public final long id;

        PlaylistType(long id) {
            this.id = id;
        }

        public static PlaylistType fromId(long id) {
            for (PlaylistType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return NativeList;
        }
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
