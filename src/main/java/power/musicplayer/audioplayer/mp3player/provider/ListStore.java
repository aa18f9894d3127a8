package power.musicplayer.audioplayer.mp3player.provider;

/**
 * The excluded folder store as the preference migration fills it with the default paths.
 */
public class ListStore extends ExcludedFolderStore {
}
