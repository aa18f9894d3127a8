package power.musicplayer.audioplayer.mp3player.models.folder;

/**
 * A folder that holds audio, as offered in the scan folder picker.
 */
public class FolderItem {

    public String path;
    public String name;
    public int songCount;

    public FolderItem(String path, String name, int songCount) {
        this.path = path;
        this.name = name;
        this.songCount = songCount;
    }
}
