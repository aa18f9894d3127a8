package power.musicplayer.audioplayer.mp3player.models;

/**
 * A folder the user ignored from the folder list.
 */
public class IgnoredFolder extends ExcludedFolder {

    public IgnoredFolder(String path, int type) {
        super(path, type);
    }
}
