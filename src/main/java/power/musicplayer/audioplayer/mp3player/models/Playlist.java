package power.musicplayer.audioplayer.mp3player.models;

/**
 * One playlist row: a stored playlist or an auto playlist, with its song count and cover.
 */
public class Playlist {

    public long id;
    public String name;
    public int songCount;
    public String coverUri;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Playlist)) return false;
        Playlist entry = (Playlist) o;
        return id == entry.id && songCount == entry.songCount && Song.equal(name, entry.name)
                && Song.equal(coverUri, entry.coverUri);
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
