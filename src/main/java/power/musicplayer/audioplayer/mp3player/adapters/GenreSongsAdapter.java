/*
 * Lists a genre's songs beneath two fixed rows. Position 0 holds a horizontal strip of the albums
 * those songs belong to, position 1 holds a shuffle header showing the song count, and each later
 * position maps to the song at index position minus 2. The adapter keeps three views of one list
 * in step: songs, the parallel id array songIds used for playback, and albums built by
 * groupByAlbum. The constructor, setSongs and onSectionsChanged rebuild the derived ones.
 * SongHolder handles taps and a per-song popup menu, sending playback requests through
 * MusicController, and play calls are handed to BackgroundExecutor.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.popup.PopupMenuHelper;
import power.musicplayer.audioplayer.mp3player.dialogs.AddToPlaylistDialog;
import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.MusicVisualizer;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.SectionItem;

public class GenreSongsAdapter extends SectionedAdapter<GenreSongsAdapter.SongHolder> {
    /**
     * Source list. songIds and albums are derived from it and go stale if it changes without a
     * call to setSongs or onSectionsChanged.
     */
    private List<Song> songs;
    private Activity activity;
    private List<Album> albums;
    private int primaryColor, accentColor, tintColor;
    private int secondaryColor;
    private Drawable placeholderDrawable;
    private String themeKey;
    /**
     * Index i holds the id of songs.get(i), so an adapter position minus the section offset
     * indexes both.
     */
    private long[] songIds;
    /**
     * Passed with the Genre source type whenever a song row or the header starts playback.
     */
    private long genreId;

    public GenreSongsAdapter(Activity activity, List<Song> songs, long genreId) {
        this.songs = songs;
        this.activity = activity;
        this.genreId = genreId;
        // collectSongIds reads songs, so songs must already be assigned and non-null at this
        // point.
        songIds = collectSongIds();

        themeKey = ThemeHelper.getThemeKey(activity);
        placeholderDrawable = ContextCompat.getDrawable(this.activity,
                AppUtils.getDefaultArtRes(this.activity, false));
        primaryColor = Config.textColorPrimary(this.activity, themeKey);
        secondaryColor = Config.textColorSecondary(this.activity, themeKey);
        accentColor = AppUtils.getAccentColor(this.activity);
        tintColor = Config.iconColor(this.activity, themeKey);
        albums = groupByAlbum(songs);
    }

    /**
     * Counts songs per album id in a HashMap: the first song of an album creates its Album, and
     * each later one increments songCount. Songs with album ids 7, 7, 9 give two albums with
     * counts 2 and 1. The result follows HashMap order, not song order, and an empty list gives an
     * empty result.
     */
    public static List<Album> groupByAlbum(List<Song> songs) {
        Map<Long, Album> map = new HashMap<>();
        for (Song song : songs) {
            Album songAlbum = map.get(song.albumId);
            if (songAlbum != null) {
                songAlbum.songCount++;
            } else {
                songAlbum = new Album(song.albumId, song.albumName, "", -1, 1, -1);
                map.put(songAlbum.id, songAlbum);
            }
        }
        return new ArrayList<>(map.values());
    }

    /**
     * Rebuilds both derived structures from the new list but announces no change, so the caller
     * has to notify the adapter.
     */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
        songIds = collectSongIds();
        albums = groupByAlbum(songs);
    }

    /**
     * View type 0 falls through to the song row layout; -1 and -2 select the header and album
     * strip layouts.
     */
    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.item_artist_song;
        switch (viewType) {
            case -1:
                layout = R.layout.header_shuffle_songs;
                break;
            case -2:
                layout = R.layout.artist_detail_albums_header;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new SongHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(SongHolder songHolder, int position) {
        switch (getItemViewType(position)) {
            case -2:
                // The strip is fully rebuilt on every bind, with a new HorizontalAlbumAdapter over
                // the current albums list.
                setupAlbumRecycler(songHolder.albumRecycler);
                break;
            case -1:
                songHolder.countView.setText(String.valueOf(songs.size()));
                break;
            default:
                // With the two fixed rows, position 2 is song index 0; for example, position 5
                // binds songs.get(3).
                final Song song = songs.get(position - getSectionOffset());
                songHolder.titleView.setText(song.title);
                songHolder.subtitleView.setText(song.albumName);
                song.setBitrateIcon(songHolder.bitrateIcon);

                Glide.with(activity)
                        .load(AppUtils.getAlbumArtUri(song.albumId))
                        .placeholder(placeholderDrawable)
                        .error(placeholderDrawable)
                        .signature(new StringSignature(PlayerState.artChangeTimeById.containsKey(song.albumId) ? "" + String.valueOf(PlayerState.artChangeTimeById.get(song.albumId)) : ""))
                        .crossFade()
                        .into(songHolder.albumArtView);

                // Only the current song is tinted with the accent colour, and its visualizer shows
                // only while playback runs. Other rows reset both because holders are reused.
                boolean isCurrent = PlayerState.currentSongId == song.id;
                if (isCurrent) {
                    songHolder.titleView.setTextColor(accentColor);

                    if (PlayerState.playing) {
                        songHolder.visualizer.setColor(accentColor);
                        songHolder.visualizer.setVisibility(View.VISIBLE);
                    } else {
                        songHolder.visualizer.setVisibility(View.GONE);
                    }
                } else {
                    songHolder.titleView.setTextColor(primaryColor);
                    songHolder.visualizer.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onViewRecycled(SongHolder holder) {
        // A recycled album strip gets a decoration that shifts each item left by the card spacing;
        // the next bind removes every decoration before adding its own.
        if (holder.getItemViewType() == -2) {
            addSpacingDecoration(holder.albumRecycler);
        }
    }

    @Override
    public int getItemCount() {
        int size = songs != null ? songs.size() : 0;
        // An empty or null list yields zero rows, so neither the album strip nor the shuffle
        // header appears; 5 songs give 7 rows.
        if (size != 0) {
            return size + 2;
        }
        return size;
    }

    @Override
    protected int getSectionOffset() {
        // Zero when there are no rows, so no offset is subtracted from positions that do not
        // exist.
        return getItemCount() > 0 ? 2 : 0;
    }

    private void setupAlbumRecycler(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        int spacing = activity.getResources().getDimensionPixelSize(R.dimen.spacing_card);
        // A strip bound again without being recycled keeps its decorations: they go first.
        while (recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);
        recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new HorizontalAlbumAdapter(activity, albums));
    }

    private void addSpacingDecoration(RecyclerView recyclerView) {
        int spacing = activity.getResources()
                .getDimensionPixelSize(R.dimen.spacing_card);
        recyclerView.addItemDecoration(new SpacingDecoration(-spacing));
    }

    /**
     * Keeps songIds aligned with songs after the base class reports a section change.
     */
    @Override
    protected void onSectionsChanged() {
        songIds = collectSongIds();
    }

    public long[] collectSongIds() {
        long[] ret = new long[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            ret[i] = songs.get(i).id;
        }
        return ret;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 holds the album strip, position 1 the shuffle header
        switch (position) {
            case 0:
                return -2;
            case 1:
                return -1;
            default:
                break;
        }
        // All other positions are song rows of type 0, matching the default branches in
        // onCreateViewHolder, onBindViewHolder and SongHolder.
        return 0;
    }

    @Override
    protected List<? extends SectionItem> getItems() {
        return songs;
    }

    /**
     * Sets only the left offset of each item; a negative spacing pulls items left by that amount.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
        }
    }

    /**
     * Each holder looks up only the views of its own type and leaves the rest null, so a field may
     * be used only for the matching viewType.
     */
    public class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        protected TextView subtitleView;
        protected TextView countView;
        protected ImageView bitrateIcon;
        protected ImageView albumArtView;
        protected ImageView popupButton;
        protected RecyclerView albumRecycler;
        private PopupMenuHelper popupMenu;
        private MusicVisualizer visualizer;
        int viewType;

        public SongHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            switch (viewType) {
                case -2:
                    albumRecycler = itemView.findViewById(R.id.recycler_view_album);
                    break;
                case -1:
                    countView = itemView.findViewById(R.id.tv_count);
                    titleView = itemView.findViewById(R.id.tv_title);
                    countView.setTextColor(secondaryColor);
                    titleView.setTextColor(primaryColor);
                    break;
                default:
                    titleView = itemView.findViewById(R.id.song_title);
                    subtitleView = itemView.findViewById(R.id.song_album);
                    bitrateIcon = itemView.findViewById(R.id.iv_bitrate);
                    albumArtView = itemView.findViewById(R.id.albumArt);
                    popupButton = itemView.findViewById(R.id.popup_menu);
                    popupButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                    subtitleView.setTextColor(secondaryColor);
                    visualizer = itemView.findViewById(R.id.visualizer);
                    setupPopupMenu();
                    break;
            }
            // Every type gets the click listener, so onClick has to ignore the album strip itself.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Computed before the type switch; for the two fixed rows it is negative and goes
            // unused.
            final int pos = getAdapterPosition() - getSectionOffset();
            switch (viewType) {
                case -2:
                    return;
                case -1:
                    // The header passes -1 as the start position, together with the whole genre id
                    // list.
                    BackgroundExecutor.execute(
                            () -> MusicController.play(activity, songIds, -1, genreId, AppUtils.SourceType.Genre, true));
                    return;
                default:
                    // Tapping the song that is already playing opens the now playing screen
                    // instead of restarting it; for example, position 4 checks songIds[2].
                    if (PlayerState.currentSongId == songIds[pos] && PlayerState.playing) {
                        NavigationHelper.openNowPlaying(activity, false);
                    } else {
                        BackgroundExecutor.execute(
                                () -> MusicController.play(activity, songIds, pos, genreId, AppUtils.SourceType.Genre, false));
                    }
                    return;
            }
        }

        private void setupPopupMenu() {
            popupButton.setOnClickListener(v -> {
                // popupMenu is non-null while a menu is showing and onDismiss clears it, so
                // repeated taps cannot stack menus.
                if (getAdapterPosition() == RecyclerView.NO_POSITION || popupMenu != null) {
                    return;
                }
                final int pos = getAdapterPosition() - getSectionOffset();
                final Song song = songs.get(pos);
                popupMenu = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.PopupMenuCallback() {
                    @Override
                    public void onCreateMenu(MenuInflater menuInflater, Menu menu) {
                        menuInflater.inflate(R.menu.popup_song, menu);
                        menu.findItem(R.id.popup_song_share).setVisible(true);
                        menu.findItem(R.id.popup_song_goto_album).setVisible(true);
                        menu.findItem(R.id.popup_song_goto_artist).setVisible(true);
                        menu.findItem(R.id.popup_song_delete).setVisible(true);
                        menu.findItem(R.id.edit_tags).setVisible(true);
                        menu.findItem(R.id.set_as_ringtone).setVisible(true);
                        menu.findItem(R.id.song_info).setVisible(true);
                    }

                    @Override
                    public void onMenuItemSelected(MenuItem menuItem) {
                        handleSongMenu(menuItem);
                    }

                    @Override
                    public void onDismiss() {
                        popupMenu = null;
                    }
                }).setTitle(song.title).show();
            });
        }

        private void handleSongMenu(MenuItem menuItem) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Recomputed when an item is chosen, since the row may have moved while the menu was
            // open.
            final int pos = getAdapterPosition() - getSectionOffset();
            switch (menuItem.getItemId()) {
                case R.id.edit_tags:
                    NavigationHelper.openSongTagEditor(activity, songs.get(pos));
                    return;
                case R.id.popup_song_goto_album:
                    NavigationHelper.navigateToAlbum(activity, songs.get(pos).albumId);
                    return;
                case R.id.popup_song_goto_artist:
                    NavigationHelper.navigateToArtist(activity, songs.get(pos).artistId);
                    return;
                case R.id.popup_song_addto_playlist:
                    AddToPlaylistDialog.newInstance(songs.get(pos))
                            .show(((AppCompatActivity) activity).getSupportFragmentManager(),
                                    "ADD_PLAYLIST");
                    return;
                case R.id.popup_song_addto_queue:
                    long[] ids = {songs.get(pos).id};
                    MusicController.enqueue(activity, ids, -1, AppUtils.SourceType.NA);
                    return;
                case R.id.popup_song_play:
                    // songIds here is the adapter field holding every genre song, because the
                    // local array of the same name is declared only in a later case. Playback
                    // therefore starts at pos within the whole genre.
                    BackgroundExecutor.execute(() -> MusicController.play(activity, songIds, pos, -1, AppUtils.SourceType.NA, false));
                    return;
                case R.id.popup_song_play_next:
                    // A one-element array holding just this song; from this line to the end of the
                    // switch it hides the field of the same name.
                    long[] songIds = {songs.get(pos).id};
                    MusicController.playNext(activity, songIds, -1, AppUtils.SourceType.NA);
                    return;
                case R.id.popup_song_share:
                    AppUtils.shareSong(activity, songs.get(pos).id);
                    return;
                case R.id.popup_song_delete:
                    long[] deleteIds = {songs.get(pos).id};
                    // Passes this adapter and the song's list index to AppUtils.deleteSongs along
                    // with the single id and the title.
                    AppUtils.deleteSongs(activity, songs.get(pos).title, deleteIds, GenreSongsAdapter.this, pos);
                    return;
                case R.id.set_as_ringtone:
                    // The activity must be a FragmentActivity for this cast.
                    AppUtils.setAsRingtone((FragmentActivity) activity, songs.get(pos));
                    return;
                case R.id.song_info:
                    AppUtils.createSongInfoDialog(activity, songs.get(pos)).show();
                    return;
            }
        }
    }
}
