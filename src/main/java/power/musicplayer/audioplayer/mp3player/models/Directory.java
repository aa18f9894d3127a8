package power.musicplayer.audioplayer.mp3player.models;

import java.util.Locale;

import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.SectionItem;

/**
 * A folder that holds library songs; its id is the hash of its lower-cased path.
 */
public class Directory implements SectionItem {

    public long id;
    public String name;
    public String path;
    public int songCount;

    public Directory(long id, String name, String path, int songCount) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.songCount = songCount;
    }

    /** The id of the folder at this path: the hash of the lower-cased path. */
    public static long idFor(String folderPath) {
        return folderPath.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String getIndexKey() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Directory)) return false;
        Directory directory = (Directory) o;
        return id == directory.id && songCount == directory.songCount && Song.equal(path, directory.path);
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
