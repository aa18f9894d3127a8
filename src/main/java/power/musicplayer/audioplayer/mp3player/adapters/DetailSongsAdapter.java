/*
 * Drives a RecyclerView of song rows from a song list and a parallel array of their ids. The
 * constructor reads the theme colours once and builds the id array through setSongs.
 * onBindViewHolder sets the title and the current-song highlight, then hands the rest of the row
 * to the subclass's bindSong. Each SongHolder finds its views by id and sends row taps to playback
 * or the now-playing screen. It sends the popup button to a menu whose choices go to
 * MusicController, NavigationHelper, AppUtils or a dialog. Playback reads songIds, so the list and
 * the array must only change together through setSongs.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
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

import java.util.List;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.dialogs.AddToPlaylistDialog;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.popup.PopupMenuHelper;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.MusicVisualizer;

/**
 * The song rows of one album or artist screen. A tap plays the whole list from that song, the row
 * menu offers the song actions, and the current song is drawn in the accent colour with the
 * visualizer while it plays. Subclasses fill the texts of their row layout.
 */
public abstract class DetailSongsAdapter extends RecyclerView.Adapter<DetailSongsAdapter.SongHolder> {

    protected final FragmentActivity activity;
    /**
     * Replace only through setSongs. Assigning it directly leaves songIds stale, so a tap would
     * play ids that no longer match the rows.
     */
    protected List<Song> songs;
    /** Parallel to songs, handed to playback; rebuilt in setSongs. */
    private long[] songIds;
    /**
     * Passed to MusicController.play with every play started from this list, along with
     * sourceType.
     */
    private final long sourceId;
    private final AppUtils.SourceType sourceType;
    private final int layout;
    private final int subtitleId;
    private final int gotoItemId;
    /**
     * These are final and read once here, so a theme change after creation only shows in a new
     * adapter.
     */
    protected final String themeKey;
    protected final int primaryColor, secondaryColor, accentColor, iconTint;

    /**
     * subtitleId names the second text line of the layout; gotoItemId is the "go to" menu item
     * that leads away from this screen (the artist on an album, the album on an artist).
     */
    DetailSongsAdapter(FragmentActivity activity, List<Song> songs, long sourceId,
                       AppUtils.SourceType sourceType, int layout, int subtitleId, int gotoItemId) {
        this.activity = activity;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.layout = layout;
        this.subtitleId = subtitleId;
        this.gotoItemId = gotoItemId;
        themeKey = ThemeHelper.getThemeKey(activity);
        primaryColor = Config.textColorPrimary(activity, themeKey);
        secondaryColor = Config.textColorSecondary(activity, themeKey);
        accentColor = AppUtils.getAccentColor(activity);
        iconTint = Config.iconColor(activity, themeKey);
        // Runs last so songIds exists before the first bind or tap. onClick indexes it by adapter
        // position.
        setSongs(songs);
    }

    /** Replaces the list; the caller notifies the view. */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
        // The array always has the list's length; an empty list gives an empty array and no rows.
        // For example, songs with ids 7, 3 and 9 give {7, 3, 9}, and a tap on row 1 plays that
        // array starting at index 1, id 3.
        songIds = new long[songs.size()];
        for (int i = 0; i < songIds.length; i++) {
            songIds[i] = songs.get(i).id;
        }
    }

    public long[] getSongIds() {
        // Returns the adapter's own array, not a copy.
        return songIds;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is the subclass's. attachToRoot is false because RecyclerView adds the row
        // itself.
        return new SongHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.title);
        bindSong(holder, song, position);

        // Rows are matched to the playing song by id, not by position. Every row holding that id
        // is highlighted, and the highlight follows the song when rows move.
        if (PlayerState.currentSongId == song.id) {
            holder.title.setTextColor(accentColor);
            holder.visualizer.setColor(accentColor);
            // A paused current song keeps its accent title but hides the visualizer.
            holder.visualizer.setVisibility(PlayerState.playing ? View.VISIBLE : View.GONE);
        } else {
            // Holders are recycled, so the colour must be reset here. Otherwise a reused row would
            // keep the accent colour of the song it showed before. The visualizer colour needs no
            // reset because it stays hidden.
            holder.title.setTextColor(primaryColor);
            holder.visualizer.setVisibility(View.GONE);
        }
    }

    /** Fills the row's own views (everything but the title and the highlight). */
    protected abstract void bindSong(SongHolder holder, Song song, int position);

    /**
     * Not static, because it reads the adapter's subtitleId, colours, songs and songIds.
     */
    public class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView title;
        final TextView subtitle;
        /** Views only some layouts have; null elsewhere. */
        final TextView trackNumber, duration;
        final ImageView albumArt, bitrateIcon;
        final MusicVisualizer visualizer;
        /**
         * Non-null while this row's menu is open; onDismiss clears it.
         */
        private PopupMenuHelper popupHelper;

        SongHolder(View view) {
            super(view);
            title = view.findViewById(R.id.song_title);
            // Every layout used must contain the subtitleId and popup_menu views. The lines below
            // call methods on both without a null check.
            subtitle = view.findViewById(subtitleId);
            trackNumber = view.findViewById(R.id.track_number);
            duration = view.findViewById(R.id.song_duration);
            albumArt = view.findViewById(R.id.albumArt);
            bitrateIcon = view.findViewById(R.id.iv_bitrate);
            visualizer = view.findViewById(R.id.visualizer);
            ImageView popupButton = view.findViewById(R.id.popup_menu);

            subtitle.setTextColor(secondaryColor);
            popupButton.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
            popupButton.setOnClickListener(v -> showMenu());
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the row is being removed or not laid out yet, so a tap then does
            // nothing.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Tapping the song that is already playing opens the now-playing screen instead.
            if (PlayerState.currentSongId == songIds[position] && PlayerState.playing) {
                NavigationHelper.openNowPlaying(activity, false);
            } else {
                // Copied to locals so the background task plays the array and index as they were
                // at the tap, even if setSongs replaces the array first.
                long[] ids = songIds;
                // The play request runs on BackgroundExecutor, so the tap returns without waiting
                // for it.
                BackgroundExecutor.execute(() -> MusicController.play(activity, ids, position, sourceId, sourceType, false));
            }
        }

        private void showMenu() {
            // A menu already open ignores further taps until it is dismissed.
            if (getAdapterPosition() == RecyclerView.NO_POSITION || popupHelper != null) {
                return;
            }
            // The menu's title is the title of the row's song at the moment it opens.
            popupHelper = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.PopupMenuCallback() {
                @Override
                public void onCreateMenu(MenuInflater menuInflater, Menu menu) {
                    menuInflater.inflate(R.menu.popup_song, menu);
                    // Of the two go-to items, only the one given by the subclass is switched on
                    // here.
                    menu.findItem(gotoItemId).setVisible(true);
                    menu.findItem(R.id.popup_song_share).setVisible(true);
                    menu.findItem(R.id.edit_tags).setVisible(true);
                    menu.findItem(R.id.set_as_ringtone).setVisible(true);
                    menu.findItem(R.id.popup_song_delete).setVisible(true);
                    menu.findItem(R.id.song_info).setVisible(true);
                }

                @Override
                public void onMenuItemSelected(MenuItem menuItem) {
                    handleMenuItem(menuItem);
                }

                @Override
                public void onDismiss() {
                    // Clearing this lets the next tap on the button open a menu again. Without it
                    // the menu could open only once per holder.
                    popupHelper = null;
                }
            }).setTitle(songs.get(getAdapterPosition()).title).show();
        }

        private void handleMenuItem(MenuItem item) {
            // Read again at click time: rows may have moved since the menu opened.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Song song = songs.get(position);
            // A one-element array, because playNext, enqueue and deleteSongs take a list of ids.
            // These actions act on this song alone, not the screen's list.
            long[] id = {song.id};

            switch (item.getItemId()) {
                case R.id.popup_song_play: {
                    // Same as a row tap, except it always starts playback, even when this song is
                    // already playing.
                    long[] ids = songIds;
                    BackgroundExecutor.execute(() -> MusicController.play(activity, ids, position, sourceId, sourceType, false));
                    break;
                }
                case R.id.popup_song_play_next:
                    MusicController.playNext(activity, id, -1, AppUtils.SourceType.NA);
                    break;
                case R.id.popup_song_addto_queue:
                    MusicController.enqueue(activity, id, -1, AppUtils.SourceType.NA);
                    break;
                case R.id.popup_song_addto_playlist:
                    AddToPlaylistDialog.newInstance(song).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                    break;
                case R.id.popup_song_goto_album:
                    NavigationHelper.navigateToAlbum(activity, song.albumId);
                    break;
                case R.id.popup_song_goto_artist:
                    NavigationHelper.navigateToArtist(activity, song.artistId);
                    break;
                case R.id.popup_song_delete:
                    // deleteSongs also receives this adapter and the row position along with the
                    // song's id.
                    AppUtils.deleteSongs(activity, song.title, id, DetailSongsAdapter.this, position);
                    break;
                case R.id.popup_song_share:
                    AppUtils.shareSong(activity, song.id);
                    break;
                case R.id.edit_tags:
                    NavigationHelper.openSongTagEditor(activity, song);
                    break;
                case R.id.set_as_ringtone:
                    AppUtils.setAsRingtone(activity, song);
                    break;
                case R.id.song_info:
                    // The dialog is created and shown on each choice; nothing keeps a reference to
                    // it.
                    AppUtils.createSongInfoDialog(activity, song).show();
                    break;
            }
        }
    }
}
