package power.musicplayer.audioplayer.mp3player.provider;

/**
 * The excluded folder store as the folder list's "ignore" uses it.
 */
public class BlacklistStore extends ExcludedFolderStore {
}
