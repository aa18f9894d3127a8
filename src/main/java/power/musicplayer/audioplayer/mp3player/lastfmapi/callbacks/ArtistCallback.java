package power.musicplayer.audioplayer.mp3player.lastfmapi.callbacks;

import power.musicplayer.audioplayer.mp3player.lastfmapi.models.LastfmArtist;

/**
 * Receives the answer of an artist lookup, on the main thread.
 */
public interface ArtistCallback {

    void onArtistLoaded(LastfmArtist artist);

    void onFailure();
}
