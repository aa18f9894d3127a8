/*
 * Fills the artist-specific part of each song row on top of DetailSongsAdapter, which owns the
 * title, highlight, taps and menu. It passes up the album-name view as the subtitle and the
 * go-to-album menu item, since that leads away from an artist screen.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

/**
 * The songs of one artist: album art, title and album. A tap plays the artist's songs from that
 * song.
 */
public class ArtistSongsAdapter extends DetailSongsAdapter {

    private final Drawable placeholder;

    public ArtistSongsAdapter(FragmentActivity activity, List<Song> songs, long artistId) {
        super(activity, songs, artistId, AppUtils.SourceType.NA, R.layout.item_artist_song,
                R.id.song_album, R.id.popup_song_goto_album);
        // Loaded once per adapter and shared by every row. Glide shows it both while the art loads
        // and when the album has no art.
        placeholder = ContextCompat.getDrawable(activity, AppUtils.getDefaultArtRes(activity, false));
    }

    @Override
    protected void bindSong(SongHolder holder, Song song, int position) {
        holder.subtitle.setText(song.albumName);
        song.setBitrateIcon(holder.bitrateIcon);
        Glide.with(activity)
                .load(AppUtils.getAlbumArtUri(song.albumId))
                .placeholder(placeholder)
                .error(placeholder)
                .signature(new StringSignature(PlayerState.artChangeTimeById.containsKey(song.albumId) ? "" + PlayerState.artChangeTimeById.get(song.albumId) : ""))
                .centerCrop()
                .crossFade()
                .into(holder.albumArt);
    }
}
