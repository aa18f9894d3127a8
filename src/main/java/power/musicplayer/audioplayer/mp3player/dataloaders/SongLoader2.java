package power.musicplayer.audioplayer.mp3player.dataloaders;

/**
 * The song loader (favourites.SongLoader2) under the name the tag editor uses.
 */
public class SongLoader2 extends power.musicplayer.audioplayer.mp3player.favourites.SongLoader2 {
}
