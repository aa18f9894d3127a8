package power.musicplayer.audioplayer.mp3player.ads;

/**
 * The kind of banner ad that became ready.
 */
public enum BannerType {
    HOME_BANNER,
    ALBUM_BANNER
}
