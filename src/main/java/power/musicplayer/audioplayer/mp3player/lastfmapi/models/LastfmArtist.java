package power.musicplayer.audioplayer.mp3player.lastfmapi.models;

import java.util.List;

/**
 * An artist as Last.fm describes it: its pictures in the order Last.fm lists them (small, medium,
 * large, ...).
 */
public class LastfmArtist {

    public final List<Artwork> mArtwork;

    public LastfmArtist(List<Artwork> artwork) {
        mArtwork = artwork;
    }
}
