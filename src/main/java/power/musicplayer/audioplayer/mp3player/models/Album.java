/*
 * Holds one album's fields as read from the library. Equality compares every field, while the hash
 * uses only the id, so equal albums always hash alike. The index scroller groups albums by title.
 */
package power.musicplayer.audioplayer.mp3player.models;

import java.io.Serializable;

import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.SectionItem;

/**
 * One album of the library; year 0 is unknown.
 */
public class Album implements Serializable, SectionItem {

    public long id;
    public String title;
    public String artistName;
    public long artistId;
    public int songCount;
    public int year;

    public Album(long id, String title, String artistName, long artistId, int songCount, int year) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.artistId = artistId;
        this.songCount = songCount;
        this.year = year;
    }

    @Override
    public String getIndexKey() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-Album argument gives false; titles and artist names compare null-safely
        // through Song.equal.
        if (!(o instanceof Album)) return false;
        Album album = (Album) o;
        return id == album.id && artistId == album.artistId && songCount == album.songCount
                && year == album.year && Song.equal(title, album.title)
                && Song.equal(artistName, album.artistName);
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones: id 5 gives 5, and id 4294967297 (2^32 + 1)
        // gives 0.
        return (int) (id ^ (id >>> 32));
    }
}
