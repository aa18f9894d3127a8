/*
 * Holds one song read from MediaStore, either from a cursor or from a Parcel, and serves it to
 * lists, the index scroller and the player. getQuery supplies the projection whose column order
 * the cursor constructor depends on. Equality compares every field, while the hash uses only the
 * id.
 */
package power.musicplayer.audioplayer.mp3player.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.Locale;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.SectionItem;

/**
 * One row of MediaStore.Audio.Media, built from a cursor in the column order of getQuery().
 */
public class Song implements Parcelable, Serializable, SectionItem {

    /**
     * Column order is a contract: index 0 is _ID through index 8, DATA, exactly as the cursor
     * constructor reads them.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DATA};

    public long id;
    public String title;
    public String artistName;
    public String albumName;
    public long albumId;
    public long artistId;
    public int duration;
    public int trackNumber;
    public String path;

    /**
     * Reads columns by position, so the cursor must come from a query with PROJECTION; any other
     * projection would fill the fields from the wrong columns.
     */
    public Song(Cursor cursor) {
        id = cursor.getLong(0);
        title = cursor.getString(1);
        artistName = cursor.getString(2);
        albumName = cursor.getString(3);
        albumId = cursor.getLong(4);
        artistId = cursor.getLong(5);
        duration = cursor.getInt(6);
        trackNumber = cursor.getInt(7);
        path = cursor.getString(8);
    }

    /**
     * Reads in exactly the order writeToParcel writes, so adding or moving a field means changing
     * both together.
     */
    protected Song(Parcel in) {
        id = in.readLong();
        title = in.readString();
        artistName = in.readString();
        albumName = in.readString();
        albumId = in.readLong();
        artistId = in.readLong();
        duration = in.readInt();
        trackNumber = in.readInt();
        path = in.readString();
    }

    /**
     * A fresh query over the music of the external volume, in title order; callers may replace
     * its uri.
     */
    public static MediaQuery getQuery() {
        // Each call builds a new MediaQuery, so a caller that replaces its uri leaves other
        // queries untouched; IS_MUSIC=1 keeps only rows MediaStore flags as music.
        return new MediaQuery.MediaQueryBuilder()
                .uri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                .projection(PROJECTION)
                .selection(MediaStore.Audio.Media.IS_MUSIC + "=1")
                .sort(MediaStore.Audio.Media.TITLE)
                .build();
    }

    /**
     * Marks lossless files with the quality badge; other files hide it.
     */
    public void setBitrateIcon(ImageView view) {
        // A null path becomes empty and so hides the badge; lower-casing in a fixed locale makes
        // "Track.FLAC" match ".flac", while "track.mp3" gives GONE.
        String name = path == null ? "" : path.toLowerCase(Locale.ENGLISH);
        boolean lossless = name.endsWith(".flac") || name.endsWith(".wav") || name.endsWith(".ape");
        view.setImageResource(R.drawable.ic_quality_hq);
        view.setVisibility(lossless ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getIndexKey() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Song)) return false;
        Song song = (Song) o;
        return id == song.id && albumId == song.albumId && artistId == song.artistId
                && duration == song.duration && trackNumber == song.trackNumber
                && equal(title, song.title) && equal(artistName, song.artistName)
                && equal(albumName, song.albumName) && equal(path, song.path);
    }

    @Override
    public int hashCode() {
        // Uses the id only, which equal songs share; id 7 hashes to 7.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Null-safe comparison shared by the model classes: two nulls are equal, and null against
     * non-null is not.
     */
    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(artistName);
        dest.writeString(albumName);
        dest.writeLong(albumId);
        dest.writeLong(artistId);
        dest.writeInt(duration);
        dest.writeInt(trackNumber);
        dest.writeString(path);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild songs, and arrays of them, from a Parcel.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
