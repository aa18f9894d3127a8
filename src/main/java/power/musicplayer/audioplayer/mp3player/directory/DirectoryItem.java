/*
 * Holds one row of a folder listing: its path and name, whether it is a folder, empty or a media
 * file, its subfolder and media-file counts, and a RecentMediaStorage.DBBean reference.
 */
package power.musicplayer.audioplayer.mp3player.directory;

import power.musicplayer.audioplayer.mp3player.data.RecentMediaStorage;

public class DirectoryItem {

    public String path;
    public String name;
    public boolean isDirectory;
    public boolean isEmpty;
    public int subFolderCount;
    public int mediaFileCount;
    public boolean isMediaFile;
    public RecentMediaStorage.DBBean dbBean;

    /**
     * Counts start at -1, which onBindViewHolder's greater-than-zero checks treat as nothing to show.
     */
    public DirectoryItem() {
        subFolderCount = -1;
        mediaFileCount = -1;
    }

    /**
     * Shallow copy: dbBean is shared with the original, while every other field is a primitive or
     * an immutable String.
     */
    public DirectoryItem copy() {
        DirectoryItem entry = new DirectoryItem();
        entry.path = path;
        entry.name = name;
        entry.isDirectory = isDirectory;
        entry.isEmpty = isEmpty;
        entry.subFolderCount = subFolderCount;
        entry.mediaFileCount = mediaFileCount;
        entry.isMediaFile = isMediaFile;
        entry.dbBean = dbBean;
        return entry;
    }

}
