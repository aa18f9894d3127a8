/*
 * Binds a song list to a RecyclerView, with an optional leading header row, index scrolling and
 * periodic banner slots. Row 0 is the header when showHeader is set and the list is either
 * non-empty or forced by alwaysShowHeader. Song rows then shift down by one, and getSectionOffset
 * turns adapter positions back into song indices. A parallel songIds array, rebuilt after every
 * list change, is what playback calls receive, so it must stay aligned with songs. Rows read the
 * shared PlayerState to colour the current song, show the visualizer and decide on ads. Each row's
 * popup menu sends song actions to MusicController, AppUtils and NavigationHelper.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.SetNewPlaylistActivity;
import power.musicplayer.audioplayer.mp3player.ads.HomeBannerAdManager;
import power.musicplayer.audioplayer.mp3player.config.AdSettings;
import power.musicplayer.audioplayer.mp3player.dialogs.AddToPlaylistDialog;
import power.musicplayer.audioplayer.mp3player.fragments.PlaylistFragment;
import power.musicplayer.audioplayer.mp3player.fragments.PlaylistRefresher;
import power.musicplayer.audioplayer.mp3player.popup.PopupMenuHelper;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.IndexScrollable;
import power.musicplayer.audioplayer.mp3player.widgets.MusicVisualizer;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.SectionItem;

public class SongAdapter extends SectionedAdapter<RecyclerView.ViewHolder> implements IndexScrollable {

    /**
     * Shared by reference with the caller; addSong and removeSong change it in place.
     */
    private List<Song> songs;
    private FragmentActivity activity;
    private boolean isPlaylist;
    private boolean showDetails;
    private String themeKey;
    private boolean showHeader;
    private Drawable defaultArt;
    private int primaryColor;
    private int secondaryColor;
    private int iconTint;
    private int lastPosition = -1;
    private boolean animationsEnabled;
    private long playlistId = -1;
    private String playlistName = null;
    private PopupMenu popupMenu = null;
    /**
     * Cached 1 or 0 for the header row, as set by updateHeaderCount.
     */
    private int headerCount = 0;

    /**
     * Index i holds the id of songs.get(i), so any index into songs also indexes this array.
     */
    public long[] songIds;

    private boolean alwaysShowHeader;
    private boolean logEvents;
    private boolean showBanner;

    private int accentColor;

    /**
     * Row interval for banner slots, read once from AdSettings. It is used as a modulus in
     * onBindViewHolder, so it must be non-zero whenever showBanner is set.
     */
    private final int adInterval;

    /**
     * Defaults to no header and no forced header.
     */
    public SongAdapter(FragmentActivity activity, List<Song> songs, boolean isPlaylist, boolean showDetails) {
        this(activity, songs, isPlaylist, showDetails, false, false);
    }

    public SongAdapter(FragmentActivity activity, List<Song> songs, boolean isPlaylist, boolean showDetails, boolean showHeader) {
        this(activity, songs, isPlaylist, showDetails, showHeader, false);
    }

    public SongAdapter(FragmentActivity activity, List<Song> songs, boolean isPlaylist, boolean showDetails, boolean showHeader, boolean alwaysShowHeader) {
        this.songs = songs;
        this.activity = activity;
        this.isPlaylist = isPlaylist;
        // buildSongIds calls songs.size(), so the list must be non-null here even though
        // getItemCount accepts null.
        songIds = buildSongIds();

        this.showDetails = showDetails;
        themeKey = ThemeHelper.getThemeKey(activity);

        this.showHeader = showHeader;
        this.alwaysShowHeader = alwaysShowHeader;
        // Must run after showHeader and alwaysShowHeader are assigned, because getItemCount reads
        // both.
        updateHeaderCount();

        defaultArt = ContextCompat.getDrawable(this.activity, AppUtils.getDefaultArtRes(this.activity, false));
        // Theme colours are read once here, so a later theme change is not seen by this adapter.
        primaryColor = Config.textColorPrimary(this.activity, themeKey);
        accentColor = AppUtils.getAccentColor(this.activity);
        secondaryColor = Config.textColorSecondary(this.activity, themeKey);
        iconTint = Config.iconColor(this.activity, themeKey);

        animationsEnabled = Preferences.getInstance(this.activity).isAnimationsEnabled();
        adInterval = AdSettings.getAdInterval(activity);
    }

    public List<Song> getSongs() {
        return songs;
    }

    /**
     * Ad slots appear only in a list that shows the banner.
     */
    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    /**
     * Playback stopped: the rows are drawn again without a playing song.
     */
    public void onPlaybackStopped() {
        // Rebinding every row makes bind read PlayerState again, which resets title colours and
        // hides visualizers that no longer match a playing song.
        notifyItemRangeChanged(0, getItemCount());
    }

    public void setLogEvents(boolean logEvents) {
        this.logEvents = logEvents;
    }

    private void updateHeaderCount() {
        // getItemCount already counts the header, so this is 1 exactly when the header row exists.
        // Example: an empty list with showHeader and alwaysShowHeader gives a count of 1 and a
        // headerCount of 1, while an empty list without alwaysShowHeader gives 0.
        headerCount = getItemCount() > 0 && showHeader ? 1 : 0;
    }

    public void setAlwaysShowHeader(boolean alwaysShowHeader) {
        this.alwaysShowHeader = alwaysShowHeader;

        // Only the cached count is updated; the view is not notified here.
        updateHeaderCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 is a song row and type 1 is the header, matching getItemViewType.
        switch (viewType) {
            case 0:
                // Playlists use their own row layout, which may contain a reorder handle.
                int res = isPlaylist ? R.layout.item_song_playlist : R.layout.item_song;

                View view = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
                holder = new SongViewHolder(view);
                break;
            case 1:
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_shuffle_songs, parent, false);
                holder = new HeaderViewHolder(header);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // With the header shown, position 0 is the header, so position 1 is song 0.
                int index = showHeader ? position - 1 : position;

                // Rows at or past the end of the list are left unbound. A row that gets no ad has
                // its ad container cleared, because a recycled holder may still carry an ad from
                // an earlier row.
                if (index < songs.size()) {
                    ((SongViewHolder) holder).bind(songs.get(index));
                    // Every adInterval-th row gets a banner slot
                    if (showBanner && position % adInterval == 0 && PlayerState.currentPage == 0) {
                        // The ad test uses the adapter position, which counts the header. Example:
                        // with interval 10 and a header, ad rows sit at positions 10 and 20, which
                        // are songs 9 and 19. An ad is shown only while currentPage is 0 and the
                        // manager has a view ready.
                        if (HomeBannerAdManager.getInstance().hasView()) {
                            ((SongViewHolder) holder).showAdSlot();
                        }
                    } else {
                        ((SongViewHolder) holder).hideAdSlot();

                    }
                }
                break;
            case 1:
                ((HeaderViewHolder) holder).bind();
                break;
        }
    }

    public void setPlaylistId(long playlistId) {
        // Used when removing a song from the playlist, in the update broadcast and by the
        // add-songs screen.
        this.playlistId = playlistId;
    }

    public void setPlaylistName(String playlistName) {
        // Passed only to the add-songs screen.
        this.playlistName = playlistName;
    }

    @Override
    public int getItemCount() {
        int count = songs != null ? songs.size() : 0;

        // The header adds one row when showHeader is set and either there are songs or
        // alwaysShowHeader is set. Example: 5 songs with showHeader give 6 rows.
        if ((count != 0 || alwaysShowHeader) && showHeader) {
            count++;
        }

        return count;
    }

    @Override
    protected int getSectionOffset() {
        // This is the cached value, refreshed only in the constructor, setSongs, addSong and
        // setAlwaysShowHeader.
        return headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Does not check the list size: an empty list without alwaysShowHeader has no rows, so
        // position 0 is never requested then.
        return (position == 0 && showHeader) ? 1 : 0;
    }

    public long[] buildSongIds() {
        // Allocates a new array sized to the current list, so songs must be non-null.
        long[] ids = new long[songs.size()];

        for (int i = 0; i < songs.size(); i++) {
            ids[i] = songs.get(i).id;
        }

        return ids;
    }

    @Override
    public String getSectionName(int position) {
        // Feeds the index scroller: the header and an empty list get an empty name, a title
        // starting with a digit gets #, and any other title gets its first character unchanged.
        if (songs == null || songs.size() == 0)
            return "";

        if (position < getSectionOffset())
            return "";

        // Example: with the header shown, position 1 reads song 0, so a title starting with '9'
        // yields #.
        position -= getSectionOffset();

        Character c = songs.get(position).title.charAt(0);

        if (Character.isDigit(c))
            return "#";

        return Character.toString(c);
    }

    public void setSongs(List<Song> songs) {
        // Keeps songIds and the header count in step with the new list; the view is not notified
        // here.
        this.songs = songs;
        songIds = buildSongIds();
        updateHeaderCount();
    }

    @Override
    protected List<? extends SectionItem> getItems() {
        return songs;
    }

    @Override
    protected void onSectionsChanged() {
        // Rereads the ids from songs so that songIds follows any change the base class reports
        // through this hook.
        songIds = buildSongIds();
    }

    public int toSongIndex(int i) {
        // Converts an adapter position to a song index. Example: with the header shown, position 3
        // is song 2.
        return i - getSectionOffset();
    }

    public Song getSong(int i) {
        return songs.get(i);
    }

    public void addSong(int i, Song song) {
        // The list is changed in place, and the caller is responsible for notifying the view.
        // headerCount is recomputed, as a first song brings the header.
        songs.add(i, song);
        // Rebuilding keeps songIds[i] aligned after the insert shifts the later songs down.
        songIds = buildSongIds();
        updateHeaderCount();
    }

    public void removeSong(int i) {
        // The view is not notified here; the playlist-removal menu action does that itself, using
        // the adapter position.
        songs.remove(i);
        songIds = buildSongIds();
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView popupButton;
        protected ImageView bitrateIcon;
        private MusicVisualizer visualizer;
        private PopupMenuHelper popupHelper;
        private LinearLayout adLayout;

        public SongViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.song_title);
            artist = view.findViewById(R.id.song_artist);
            albumArt = view.findViewById(R.id.albumArt);
            popupButton = view.findViewById(R.id.popup_menu);
            adLayout = view.findViewById(R.id.ad_layout);

            // Artist colour and icon tints are fixed once per holder. The title colour is set in
            // bind instead, because it depends on which song is playing.
            artist.setTextColor(secondaryColor);
            popupButton.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);

            bitrateIcon = view.findViewById(R.id.iv_bitrate);

            // In a playlist shown without alwaysShowHeader, the reorder handle is hidden and a
            // blank spacer takes its place.
            if (isPlaylist) {
                ImageView reorder = view.findViewById(R.id.reorder);
                if (reorder != null) {
                    reorder.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);

                    if (!alwaysShowHeader) {
                        reorder.setVisibility(View.GONE);
                        view.findViewById(R.id.blank).setVisibility(View.VISIBLE);
                    }
                }
            }

            visualizer = view.findViewById(R.id.visualizer);

            // The menu button is wired once per holder, and its click reads the row position at
            // the moment of the tap.
            setupPopupMenu(popupButton);
            view.setOnClickListener(this);
        }

        public void bind(Song song) {
            title.setText(song.title);
            artist.setText(song.artistName);

            // The signature includes the album's recorded art-change time when there is one. A new
            // time gives Glide a new cache key, so changed art is loaded again instead of taken
            // from the cache.
            Glide.with(activity.getApplicationContext()).load(AppUtils.getAlbumArtUri(song.albumId))
                    .signature(new StringSignature(PlayerState.artChangeTimeById.containsKey(song.albumId) ? PlayerState.artChangeTimeById.get(song.albumId) + "" : ""))
                    .placeholder(defaultArt).error(defaultArt).centerCrop().crossFade()
                    .into(albumArt);

            // Only the row whose id equals PlayerState.currentSongId gets the accent colour, and
            // its visualizer is shown only while playback is running.
            if (PlayerState.currentSongId == song.id) {
                title.setTextColor(accentColor);

                if (PlayerState.playing)  {
                    visualizer.setColor(accentColor);
                    visualizer.setVisibility(View.VISIBLE);
                }
                else
                    visualizer.setVisibility(View.GONE);
            } else {
                title.setTextColor(primaryColor);
                visualizer.setVisibility(View.GONE);
            }

            song.setBitrateIcon(bitrateIcon);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                // songIds is indexed like songs, so removing the header offset gives the index
                // into both.
                int position = getAdapterPosition() - getSectionOffset();

                // Tapping the song that is already playing opens the now-playing screen instead of
                // restarting it. Any other tap plays the whole list from this song, on a
                // background thread.
                if (PlayerState.currentSongId == songIds[position] && PlayerState.playing) {
                    NavigationHelper.openNowPlaying(activity, false);
                } else {
                    BackgroundExecutor.execute(() -> {
                        MusicController.play(activity, songIds, position, -1, AppUtils.SourceType.NA, false);
                    });
                }
            }
        }

        private void setupPopupMenu(View menuButton) {
            menuButton.setOnClickListener(view -> {
                // popupHelper is non-null while a menu is open, so further taps do nothing until
                // onDismiss clears it.
                if (getAdapterPosition() == RecyclerView.NO_POSITION || popupHelper != null)
                    return;

                int position = getAdapterPosition() - getSectionOffset();
                // The song is read here only for the menu title; each action looks up its position
                // again when it is chosen.
                Song current = songs.get(position);
                popupHelper = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.PopupMenuCallback() {
                    @Override
                    public void onCreateMenu(MenuInflater menuInflater, Menu menu) {
                        menuInflater.inflate(R.menu.popup_song, menu);

                        // The remove-from-playlist action is offered only for a playlist shown
                        // with alwaysShowHeader.
                        if (isPlaylist && alwaysShowHeader)
                            menu.findItem(R.id.popup_song_remove_playlist).setVisible(true);

                        menu.findItem(R.id.popup_song_share).setVisible(true);
                        menu.findItem(R.id.popup_song_goto_album).setVisible(true);
                        menu.findItem(R.id.popup_song_goto_artist).setVisible(true);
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
                        popupHelper = null;
                    }
                }).setTitle(current.title).show();
            });
        }

        private void handleMenuItem(MenuItem item) {
            // The position is computed again at selection time because the list may have changed
            // while the menu was open.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            int position = getAdapterPosition() - getSectionOffset();

            switch (item.getItemId()) {
                case R.id.popup_song_play_next: {
                    // Queue calls take an array of ids, so the single song is wrapped in a
                    // one-element array.
                    long[] id = {songs.get(position).id};

                    // Analytics events are logged only when logEvents is set.
                    if (logEvents) {
                        Analytics.logEvent(activity, "歌曲更多", "PlayNext", "");
                    }

                    MusicController.playNext(activity, id, -1, AppUtils.SourceType.NA);
                    break;
                }
                case R.id.popup_song_addto_queue: {
                    long[] id = {songs.get(position).id};

                    if (logEvents) {
                        Analytics.logEvent(activity, "歌曲更多", "Add to queue", "");
                    }

                    MusicController.enqueue(activity, id, -1, AppUtils.SourceType.NA);
                    break;
                }
                case R.id.popup_song_addto_playlist: {
                    if (logEvents) {
                        Analytics.logEvent(activity, "歌曲更多", "Add to playlist", "");
                    }

                    AddToPlaylistDialog.newInstance(songs.get(position))
                            .show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                    break;
                }
                case R.id.popup_song_play: {
                    if (logEvents) {
                        Analytics.logEvent(activity, "歌曲更多", "Play", "");
                    }

                    // Starts the full list at this song, the same call a row tap makes.
                    BackgroundExecutor.execute(() -> {
                        MusicController.play(activity, songIds, position, -1, AppUtils.SourceType.NA, false);
                    });
                    break;
                }
                case R.id.popup_song_goto_album: {
                    NavigationHelper.navigateToAlbum(activity, songs.get(position).albumId);
                    break;
                }
                case R.id.popup_song_goto_artist: {
                    NavigationHelper.navigateToArtist(activity, songs.get(position).artistId);
                    break;
                }
                case R.id.popup_song_delete: {
                    if (logEvents) {
                        Analytics.logEvent(activity, "歌曲更多", "Delete from device", "");
                    }

                    long[] id = {songs.get(position).id};
                    // The adapter and position are passed along with the id; this method itself
                    // leaves the list unchanged.
                    AppUtils.deleteSongs(activity, songs.get(position).title,
                            id, SongAdapter.this, position);
                    break;
                }
                case R.id.popup_song_remove_playlist: {
                    // The song is removed from the stored playlist, then from this list, then from
                    // the view. removeSong must come before notifyItemRemoved so that the item
                    // count already matches, and the header offset is added back to get the
                    // adapter position.
                    AppUtils.removeFromPlaylist(activity, songs.get(position).id, playlistId);
                    removeSong(position);
                    notifyItemRemoved(position + getSectionOffset());
                    // Other screens learn of the change through both the broadcast and the
                    // refresher.
                    PlaylistFragment.sendUpdateBroadcast(activity, playlistId);

                    PlaylistRefresher.refresh(activity);
                    break;
                }
                case R.id.popup_song_share: {
                    if (logEvents) {
                        Analytics.logEvent(activity, "歌曲更多", "Share", "");
                    }

                    AppUtils.shareSong(activity, songs.get(position).id);
                    break;
                }
                case R.id.edit_tags: {
                    if (logEvents) {
                        Analytics.logEvent(activity, "歌曲更多", "Edit tags", "");
                    }

                    NavigationHelper.openSongTagEditor(activity, songs.get(position));
                    break;
                }
                case R.id.set_as_ringtone: {
                    if (logEvents) {
                        Analytics.logEvent(activity, "歌曲更多", "Set as ringtone", "");
                    }

                    AppUtils.setAsRingtone(activity, songs.get(position));
                    break;
                }

                case R.id.song_info: {
                    AppUtils.createSongInfoDialog(activity, songs.get(position)).show();
                    break;
                }
            }
        }

        public void showAdSlot() {
            // Layouts without an ad container skip the ad slot.
            if (adLayout != null) {
                HomeBannerAdManager.getInstance().showInto(activity, adLayout);
            }
        }

        public void hideAdSlot() {
            if (adLayout != null) {
                adLayout.removeAllViews();
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView count;
        protected TextView title;
        protected ImageView addSongsButton;

        public HeaderViewHolder(View view) {
            super(view);

            count = view.findViewById(R.id.tv_count);
            title = view.findViewById(R.id.tv_title);
            count.setTextColor(secondaryColor);
            title.setTextColor(primaryColor);

            // The add-songs button is shown and wired only for a playlist with alwaysShowHeader;
            // otherwise addSongsButton stays null.
            if (isPlaylist && alwaysShowHeader) {
                addSongsButton = view.findViewById(R.id.iv_add_songs);
                addSongsButton.setVisibility(View.VISIBLE);
                addSongsButton.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
                addSongsButton.setOnClickListener(this);
            }
        }

        public void bind() {
            // Shows the number of songs, so the header row itself is not counted.
            count.setText(String.valueOf(songs.size()));

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // One listener serves both the add-songs button and the whole header, and the view id
            // tells them apart.
            switch (view.getId()) {
                case R.id.iv_add_songs:
                    SetNewPlaylistActivity.start(activity, playlistId, playlistName, songIds);
                    break;
                default:
                    BackgroundExecutor.execute(() -> {
                        // Passes -1 as the position and true as the last flag, whereas a row tap
                        // passes its index and false.
                        MusicController.play(activity, songIds, -1, -1, AppUtils.SourceType.NA, true);
                    });
            }
        }
    }

    public void dismissPopup() {
        // Does nothing while popupMenu is null.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }
}
