package power.musicplayer.audioplayer.mp3player.lastfmapi.models;

/**
 * The artist whose Last.fm entry is looked up.
 */
public class ArtistQuery {

    public final String mArtistName;

    public ArtistQuery(String artistName) {
        mArtistName = artistName;
    }
}
