package power.musicplayer.audioplayer.mp3player.config;

import android.content.Context;

/**
 * The ad settings the song list reads, under the name it imports.
 */
public class AdConfig {

    public static int getAdInterval(Context context) {
        return AdConfig2.getAdInterval(context);
    }
}
