package power.musicplayer.audioplayer.mp3player.config;

import android.content.Context;

import power.musicplayer.audioplayer.mp3player.adconfig.AdConfig;

/**
 * The ad placements' settings: every placement is on, at most one ad an hour, a card shows for
 * ten seconds; ten rows between two ad rows.
 */
public class AdSettings {

    private static final AdConfig ON = new AdConfig(true, 60 * 60 * 1000L, 10000L);

    public static AdConfig getConfig(Context context) {
        return ON;
    }

    public static AdConfig getCardConfig(Context context) {
        return ON;
    }

    public static AdConfig getInterstitialConfig(Context context) {
        return ON;
    }

    /** Rows between two ad rows in a list. */
    public static int getAdInterval(Context context) {
        return 10;
    }

    /** Columns of the album grid, which places its ad cells. */
    public static int getColumnCount(Context context) {
        return 2;
    }

    public static boolean shouldShowBanner(Context context) {
        return getConfig(context).isEnable();
    }
}
