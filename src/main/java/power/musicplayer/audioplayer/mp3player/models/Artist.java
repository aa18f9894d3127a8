/*
 * Holds one artist's id, name and counts; two artists are equal only when all four fields match,
 * and the hash comes from the id alone, which equal artists share.
 */
package power.musicplayer.audioplayer.mp3player.models;

import java.io.Serializable;

/**
 * One artist of the library with its album and song counts.
 */
public class Artist implements Serializable {

    public long id;
    public String name;
    public int albumCount;
    public int songCount;

    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Artist)) return false;
        Artist artist = (Artist) o;
        return id == artist.id && albumCount == artist.albumCount && songCount == artist.songCount
                && Song.equal(name, artist.name);
    }

    @Override
    public int hashCode() {
        // Same folding as the album hash: the upper and lower halves of the long are XORed before
        // the cast to int.
        return (int) (id ^ (id >>> 32));
    }
}
