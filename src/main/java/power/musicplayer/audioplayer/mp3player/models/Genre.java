/*
 * Holds one genre with the album id whose art stands for it. It sorts into the index scroller by
 * name, equality needs all four fields to match, and the hash is the int id itself.
 */
package power.musicplayer.audioplayer.mp3player.models;

import java.io.Serializable;

import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.SectionItem;

/**
 * One genre of the library, with the album whose art stands for it.
 */
public class Genre implements Serializable, SectionItem {

    public int id;
    public String name;
    public int albumId;
    public int songCount;

    public Genre(int id, String name, int albumId, int songCount) {
        this.id = id;
        this.name = name;
        this.albumId = albumId;
        this.songCount = songCount;
    }

    @Override
    public String getIndexKey() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Genre)) return false;
        Genre genre = (Genre) o;
        return id == genre.id && albumId == genre.albumId && songCount == genre.songCount
                && Song.equal(name, genre.name);
    }

    @Override
    public int hashCode() {
        // The id is already an int, so it serves as the hash with no folding; equal genres share
        // it.
        return id;
    }
}
