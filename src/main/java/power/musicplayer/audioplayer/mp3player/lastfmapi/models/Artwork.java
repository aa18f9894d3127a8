package power.musicplayer.audioplayer.mp3player.lastfmapi.models;

/**
 * One size of an artist's picture on Last.fm.
 */
public class Artwork {

    public final String mUrl;

    public Artwork(String url) {
        mUrl = url;
    }
}
