/*
 * Wraps a song for the playlist picker. Its id, title, artist and album id are copied at
 * construction, selected starts false, and the bitrate badge is delegated to the wrapped song.
 */
package power.musicplayer.audioplayer.mp3player.models;

import android.widget.ImageView;

import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.SectionItem;

/**
 * A song of the playlist song picker with its check mark.
 */
public class SongSelection implements SectionItem {

    private final Song song;
    public long id;
    public String title;
    public String artist;
    public long albumId;
    public boolean selected;

    public SongSelection(Song song) {
        this.song = song;
        id = song.id;
        title = song.title;
        artist = song.artistName;
        albumId = song.albumId;
    }

    public void setBitrateIcon(ImageView view) {
        song.setBitrateIcon(view);
    }

    @Override
    public String getIndexKey() {
        return title;
    }
}
