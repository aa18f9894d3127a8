package power.musicplayer.audioplayer.mp3player.adapters;

import android.support.v4.app.FragmentActivity;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

/**
 * The songs of one album: track number, title, artist and duration. A tap plays the album from
 * that song.
 */
public class AlbumSongsAdapter extends DetailSongsAdapter {

    private boolean sortedByTitle;

    public AlbumSongsAdapter(FragmentActivity activity, List<Song> songs, long albumId) {
        super(activity, songs, albumId, AppUtils.SourceType.Album, R.layout.item_album_song,
                R.id.song_artist, R.id.popup_song_goto_artist);
    }

    /** Sorted by title, rows are numbered by position instead of by track number. */
    public void setSortedByTitle(boolean sortedByTitle) {
        this.sortedByTitle = sortedByTitle;
    }

    @Override
    protected void bindSong(SongHolder holder, Song song, int position) {
        // MediaStore keeps the disc number in the thousands of the track number.
        int track = song.trackNumber % 1000;
        holder.trackNumber.setText(String.valueOf(sortedByTitle || track <= 0 ? position + 1 : track));
        holder.trackNumber.setTextColor(secondaryColor);
        holder.subtitle.setText(song.artistName);
        holder.duration.setText(AppUtils.formatDuration(activity, song.duration / 1000));
        holder.duration.setTextColor(secondaryColor);
    }
}
