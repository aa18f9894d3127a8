package power.musicplayer.audioplayer.mp3player.models;

/**
 * A folder kept out of the library: type 0 was left out of the scan, type 1 was ignored from the
 * folder list.
 */
public class ExcludedFolder {

    public String path;
    public int type;

    public ExcludedFolder(String path, int type) {
        this.path = path;
        this.type = type;
    }
}
