package power.musicplayer.audioplayer.mp3player.listeners;

/**
 * The same callbacks as interfaces.MainPageListener, under the name some pages import.
 */
public interface MainPageListener extends power.musicplayer.audioplayer.mp3player.interfaces.MainPageListener {
}
