/*
 * Two-value state marker with constants LOADED and CLICKED.
 */
package power.musicplayer.audioplayer.mp3player.state;

public enum LoadState {
    LOADED,
    CLICKED
}
