package power.musicplayer.audioplayer.mp3player.config;

import android.content.Context;

import power.musicplayer.audioplayer.mp3player.adconfig.AdConfig;

/**
 * The ad placements' settings. The remote ad configuration is not rebuilt: every placement is
 * off, so no ad is asked for or shown; the list spacings stay positive.
 */
public class AdConfig2 {

    private static final AdConfig OFF = new AdConfig(false, 60 * 60 * 1000L, 10000L);

    public static AdConfig getInstance(Context context) {
        return OFF;
    }

    public static AdConfig getConfig(Context context) {
        return OFF;
    }

    public static AdConfig getCardConfig(Context context) {
        return OFF;
    }

    public static AdConfig getInterstitialConfig(Context context) {
        return OFF;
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
        return getInstance(context).isEnable();
    }
}
