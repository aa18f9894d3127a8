/*
 * Binds a song list to cells that each show one album cover, loaded by Glide with one shared
 * default image as placeholder and fallback. Tapping a cell passes its adapter position to
 * MusicController.playAt on a background thread, so each cell's index is used as the queue index.
 * setSongs swaps the list without telling the view.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

public class SlidingQueueAdapter extends RecyclerView.Adapter<SlidingQueueAdapter.AlbumArtViewHolder> {

    /**
     * May be null, in which case getItemCount reports zero and no cell is bound.
     */
    private List<Song> songs;
    private Activity activity;
    private int selectedPosition = -1;
    private Drawable defaultArt;

    public SlidingQueueAdapter(Activity activity, List<Song> songs) {
        this.songs = songs;
        this.activity = activity;

        // Loaded once here and reused by every cell as Glide's placeholder and error image.
        defaultArt = ContextCompat.getDrawable(this.activity, AppUtils.getDefaultArtRes(this.activity, false));

    }

    @Override
    public AlbumArtViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_sliding_queue, parent, false);
        return new AlbumArtViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumArtViewHolder holder, int position) {
        Song song = songs.get(position);
        // The cell is a button showing only art: it is named for its song.
        holder.itemView.setContentDescription(song.title);

        // Loading through the application context ties the request to the app rather than to this
        // activity's lifecycle.
        Glide.with(activity.getApplicationContext()).load(AppUtils.getAlbumArtUri(song.albumId))
                .placeholder(defaultArt).error(defaultArt).centerCrop().crossFade()
                .into(holder.albumArt);
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List<Song> songs) {
        // Only the reference is replaced, so callers must notify the adapter before the cells
        // change.
        this.songs = songs;
    }

    public class AlbumArtViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView albumArt;

        public AlbumArtViewHolder(View view) {
            super(view);

            albumArt = view.findViewById(R.id.album_art);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // A cell that is being removed or is not yet laid out has no adapter position, so such
            // taps are ignored.
            if (pos != RecyclerView.NO_POSITION) {

                // Playback is changed off the main thread, at the position read on the tap.
                BackgroundExecutor.execute(() -> {
                    MusicController.playAt(pos);
                });
            }
        }
    }
}
