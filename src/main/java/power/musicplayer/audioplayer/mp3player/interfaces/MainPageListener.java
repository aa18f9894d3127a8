package power.musicplayer.audioplayer.mp3player.interfaces;

/**
 * The player events that BaseActivity hands to its pages; each page overrides the ones it needs.
 */
public interface MainPageListener {

    /** The library changed: reload. */
    default void restartLoader() {
    }

    default void onPlaylistChanged() {
    }

    default void onQueueChanged() {
    }

    /** Another song became current, or the current song's tags or art changed. */
    default void onMetaChanged() {
    }

    default void onPlayStateChanged() {
    }

    default void onPlaybackStopped() {
    }

    /** The playback service is bound. */
    default void onServiceConnected() {
    }
}
