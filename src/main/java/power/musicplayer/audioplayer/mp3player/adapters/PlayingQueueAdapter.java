/*
 * Shows the current playing queue, one row per song, and highlights the song whose id equals
 * PlayerState.currentSongId in the accent colour, with a visualizer while playback runs. A row tap
 * either opens the now-playing screen or passes the adapter position straight to
 * MusicController.playAt. Rows are therefore relied on to stay in the same order as the queue. A
 * per-row popup offers song actions. Its remove-from-queue action edits the adapter list and
 * notifies before the queue itself is changed in the background.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.dialogs.AddToPlaylistDialog;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.popup.PopupMenuHelper;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.MusicVisualizer;

public class PlayingQueueAdapter extends RecyclerView.Adapter<PlayingQueueAdapter.SongViewHolder> {

    /**
     * The same list is edited in place by addSong, removeSong and the remove actions. Only the
     * remove-from-queue action also calls a notify method.
     */
    private List<Song> songs;
    private Activity activity;
    private String themeKey;
    /**
     * Shared by every row as both placeholder and error image.
     */
    private Drawable placeholder;

    public PlayingQueueAdapter(Activity activity, List<Song> songs) {
        this.songs = songs;
        this.activity = activity;
        themeKey = ThemeHelper.getThemeKey(activity);

        placeholder = ContextCompat.getDrawable(this.activity, AppUtils.getDefaultArtRes(this.activity, false));
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playing_queue, parent, false);

        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        Song song = songs.get(position);
        holder.titleView.setText(song.title);
        holder.artistView.setText(song.artistName);

        // Colour and visualizer are reset on every bind because holders are recycled. Without
        // this, a recycled row that once held the current song would keep its accent.
        holder.titleView.setTextColor(Config.textColorPrimary(activity, themeKey));
        holder.visualizer.setVisibility(View.GONE);
        // With current id 42, only the row for song 42 turns accent-coloured, and its visualizer
        // shows only while PlayerState.playing is true.
        if (PlayerState.currentSongId == song.id) {
            int accentColor = AppUtils.getAccentColor(activity);
            holder.titleView.setTextColor(accentColor);
            if (PlayerState.playing) {
                holder.visualizer.setColor(accentColor);
                holder.visualizer.setVisibility(View.VISIBLE);
            }
        }
        holder.artistView.setTextColor(Config.textColorSecondary(activity, themeKey));
        song.setBitrateIcon(holder.bitrateIcon);
        // Same cache signature scheme as elsewhere: a recorded art change time for the album
        // forces a fresh load.
        Glide.with(activity)
                .load(AppUtils.getAlbumArtUri(song.albumId))
                .placeholder(placeholder)
                .error(placeholder)
                .signature(new StringSignature("" + (PlayerState.artChangeTimeById.containsKey(song.albumId) ? String.valueOf(PlayerState.artChangeTimeById.get(song.albumId)) : "")))
                .crossFade()
                .into(holder.albumArt);
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    /**
     * Ids follow row order, and the length equals getItemCount, so a null list yields an empty
     * array.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = songs.get(i).id;
        }
        return ret;
    }

    public Song getSong(int position) {
        return songs.get(position);
    }

    /**
     * Follows List.add rules, so position may equal the size to append. No notify call is made
     * here.
     */
    public void addSong(int position, Song song) {
        songs.add(position, song);
    }

    /**
     * Removes by index with no notify call; an index out of range throws.
     */
    public void removeSong(int position) {
        songs.remove(position);
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected ImageView bitrateIcon;
        protected ImageView albumArt;
        protected ImageView reorderHandle;
        protected ImageView popupButton;
        private PopupMenuHelper popupMenu;
        private MusicVisualizer visualizer;

        public SongViewHolder(final View view) {
            super(view);

            titleView = view.findViewById(R.id.song_title);
            artistView = view.findViewById(R.id.song_artist);
            bitrateIcon = view.findViewById(R.id.iv_bitrate);
            albumArt = view.findViewById(R.id.albumArt);
            popupButton = view.findViewById(R.id.popup_menu);
            reorderHandle = view.findViewById(R.id.reorder);

            // Icons are tinted once at creation from the theme key read in the adapter
            // constructor.
            popupButton.setColorFilter(Config.iconColor(activity, themeKey), PorterDuff.Mode.SRC_ATOP);
            reorderHandle.setColorFilter(Config.iconColor(activity, themeKey), PorterDuff.Mode.SRC_ATOP);
            visualizer = view.findViewById(R.id.visualizer);
            view.setOnClickListener(this);

            setupPopupMenu();
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is being removed: the tap is dropped.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            Song song = songs.get(pos);


            // Only a current song that is also playing opens the now-playing screen. A paused
            // current song, or any other row, goes to playAt.
            if (song.id == PlayerState.currentSongId && PlayerState.playing)
                NavigationHelper.openNowPlaying(activity, false);
            else
                BackgroundExecutor.execute(() -> MusicController.playAt(pos));
        }

        private void setupPopupMenu() {
            popupButton.setOnClickListener(view -> {
                // Opens a popup only for a row that still has a position and only while none is
                // open from this holder.
                if (getAdapterPosition() != RecyclerView.NO_POSITION && popupMenu == null) {
                    int adapterPosition = getAdapterPosition();
                    final Song song = songs.get(adapterPosition);
                    popupMenu = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.PopupMenuCallback() {
                        @Override
                        public void onCreateMenu(MenuInflater inflater, Menu menu) {
                            inflater.inflate(R.menu.popup_playing_queue, menu);

                            // These three entries of the queue menu are made visible here.
                            menu.findItem(R.id.edit_tags).setVisible(true);
                            menu.findItem(R.id.set_as_ringtone).setVisible(true);
                            menu.findItem(R.id.song_info).setVisible(true);
                        }

                        @Override
                        public void onMenuItemSelected(MenuItem item) {
                            handlePopupItem(item);
                        }

                        @Override
                        public void onDismiss() {
                            popupMenu = null;
                        }
                    }).setTitle(song.title)
                            .show();
                }
            });
        }

        /**
         * The position is read at selection time, since the row may have moved while the popup was
         * open.
         */
        private void handlePopupItem(MenuItem menuItem) {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                int pos = getAdapterPosition();
                switch (menuItem.getItemId()) {
                    case R.id.popup_song_goto_album: {
                        NavigationHelper.navigateToAlbum(activity, songs.get(pos).albumId);
                        break;
                    }
                    case R.id.popup_song_goto_artist: {
                        NavigationHelper.navigateToArtist(activity, songs.get(pos).artistId);
                        break;
                    }
                    case R.id.popup_song_addto_playlist: {
                        AddToPlaylistDialog.newInstance(songs.get(pos)).show(((AppCompatActivity) activity).getSupportFragmentManager(), "ADD_PLAYLIST");
                        break;
                    }
                    case R.id.popup_song_play: {
                        // Replays the whole queue's ids starting at the chosen row's index.
                        BackgroundExecutor.execute(() -> MusicController.playAll(activity, getSongIds(), pos, -1L, AppUtils.SourceType.NA, false));
                        break;
                    }
                    case R.id.popup_song_play_next: {
                        // Wraps the single song id in a one-element array.
                        MusicController.playNext(activity, new long[]{songs.get(pos).id}, -1, AppUtils.SourceType.NA);
                        break;
                    }
                    case R.id.popup_song_addto_queue: {
                        MusicController.enqueue(activity, new long[]{songs.get(pos).id}, -1, AppUtils.SourceType.NA);
                        break;
                    }
                    case R.id.popup_song_share: {
                        AppUtils.shareSong(activity, songs.get(pos).id);
                        break;
                    }
                    case R.id.popup_song_remove_from_queue: {
                        // The id is taken before removal because, after songs.remove(pos), index
                        // pos holds the next song.
                        long id = songs.get(pos).id;
                        long[] ids = new long[]{id};
                        // The list change and notifyItemRemoved run on the main thread first, so
                        // the row disappears at once. The queue removal then follows on
                        // BackgroundExecutor.
                        songs.remove(pos);
                        notifyItemRemoved(pos);
                        BackgroundExecutor.execute(() -> MusicController.removeFromQueue(ids));
                        break;
                    }
                    case R.id.set_as_ringtone: {
                        // Requires the activity to be a FragmentActivity.
                        AppUtils.setAsRingtone((FragmentActivity) activity, songs.get(pos));
                        break;
                    }
                    case R.id.edit_tags: {
                        NavigationHelper.openSongTagEditor(activity, songs.get(pos));
                        break;
                    }
                    case R.id.song_info: {
                        AppUtils.createSongInfoDialog(activity, songs.get(pos)).show();
                        break;
                    }
                    case R.id.popup_song_remove_permanently: {
                        long id = songs.get(pos).id;
                        final long[] ids = new long[]{id};
                        // This branch leaves the list unchanged itself; the adapter and position
                        // are handed to deleteSongs.
                        AppUtils.deleteSongs(activity, songs.get(pos).title, ids, PlayingQueueAdapter.this, pos);
                        break;
                    }
                }
            }
        }
    }
}
