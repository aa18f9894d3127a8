package power.musicplayer.audioplayer.mp3player.favourites;

/**
 * The song loader under the name the folder screens use.
 */
public class SongLoader extends SongLoader2 {
}
