/*
 * Shows one row per Playlist in a RecyclerView and carries out the actions offered from each row.
 * The constructor reads theme colours, a placeholder icon, an art size and the ad interval once,
 * and every bind reuses them. A row tap opens the playlist detail screen. The overflow button
 * builds a popup whose choices go to handleMenuItem. For play, play next, queue and add to
 * playlist, getPlaylistSongIds loads the song ids on the io scheduler, and the ids are observed on
 * the main thread before they reach the player or a dialog.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.zjsoft.funnyad.effects.DisplayUtils;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.ads.HomeBannerAdManager;
import power.musicplayer.audioplayer.mp3player.popup.PopupMenuHelper;
import power.musicplayer.audioplayer.mp3player.dialogs.AddToPlaylistDialog;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.favourites.LastAddedLoader;
import power.musicplayer.audioplayer.mp3player.favourites.PlaylistSongLoader;
import power.musicplayer.audioplayer.mp3player.favourites.PlayHistoryStore;
import power.musicplayer.audioplayer.mp3player.favourites.SongLoader;
import power.musicplayer.audioplayer.mp3player.models.Playlist;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.config.AdSettings;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.DrawableUtils;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

/**
 * Shows one row per Playlist. Row 0 always uses the theme's built-in icon, the other rows load
 * artwork, and ad slots go into rows whose position is a multiple of adInterval.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    /**
     * This is the caller's own list object, not a copy: setPlaylists refills it in place and
     * getPlaylists returns it. getItemCount treats null as zero rows.
     */
    private List<Playlist> playlists;
    private FragmentActivity activity;
    private String themeKey;
    private Drawable placeholder;
    private int iconColor;
    private int titleTextColor;
    private int songCountTextColor;
    private int randomColor;
    int[] backgroundColors = new int[]{
            R.color.pink_transparent, R.color.green_transparent, R.color.blue_transparent, R.color.red_transparent,
            R.color.purple_transparent};
    private int artSize;
    private final int adInterval;

    /**
     * Read only in the constructor, so a later change to the preference takes effect only in a
     * newly built adapter.
     */
    private boolean showAutoPlaylists = false;

    public PlaylistAdapter(FragmentActivity activity, List<Playlist> playlistList) {
        this.playlists = playlistList;
        this.activity = activity;

        showAutoPlaylists = Preferences.getInstance(this.activity).isShowAutoPlaylist();

        Random random = new Random();
        int i = random.nextInt(backgroundColors.length);

        // Holds a colour resource id taken from backgroundColors, not a resolved colour value.
        // nextInt(length) keeps the index between 0 and 4.
        randomColor = backgroundColors[i];
        themeKey = ThemeHelper.getThemeKey(this.activity);
        // Serves as both the loading and the error image for artwork on rows after row 0. Row 0
        // uses the same helper with its last flag set to true.
        placeholder = ContextCompat.getDrawable(this.activity, AppUtils.getIconResId(this.activity, themeKey, false, false));
        iconColor = Config.iconColor(this.activity, themeKey);
        titleTextColor = Config.textColorPrimary(this.activity, themeKey);
        songCountTextColor = Config.textColorSecondary(this.activity, themeKey);
        // Artwork is decoded at 50 dp converted to pixels, so the Glide override keeps the bitmaps
        // square and small. At a density factor of 3 this gives 150 px.
        artSize = DisplayUtils.dpToPx(this.activity, 50.0F);

        // Read once per adapter, so the bind-time modulo uses the interval in force when the
        // adapter was built.
        adInterval = AdSettings.getAdInterval(activity);
    }

    /**
     * viewType is handed to the holder, which keeps it in a field. Inflating with a null parent
     * means the layout's root params are not applied from the RecyclerView.
     */
    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View playlistView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list, null);
        return new PlaylistViewHolder(playlistView, viewType);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, final int position) {
        // Text and colours are set on every bind because a holder is reused for other rows.
        Playlist playlist = playlists.get(position);
        holder.titleView.setText(playlist.name);

        holder.songCountView.setText(AppUtils.formatPlural(activity, R.plurals.Nsongs, playlist.songCount));

        holder.titleView.setTextColor(titleTextColor);
        holder.songCountView.setTextColor(songCountTextColor);

        // The name includes the position so that each row's art is unique as a shared element.
        // onClick builds the same string for the Pair it passes to the detail screen.
        if (AppUtils.isLollipop())
            holder.artView.setTransitionName("transition_playlist_art" + position);

        if (position == 0) {
            DrawableUtils.setImageResourceCompat(activity, holder.artView, AppUtils.getIconResId(activity, themeKey, false, true));
        } else {
            // The application context keeps the load from being tied to this activity's lifecycle.
            // The signature is the art-change time stored for this playlist id, or a fixed key
            // when no time is stored. A new time changes the cache key, so Glide reloads the
            // changed artwork instead of serving the cached bitmap.
            Glide.with(activity.getApplicationContext()).load(playlist.coverUri)
                    .asBitmap()
                    .signature(new StringSignature(PlayerState.artChangeTimeById.containsKey(playlist.id) ? "" + PlayerState.artChangeTimeById.get(playlist.id) : ""))
                    .placeholder(placeholder)
                    .error(placeholder)
                    .centerCrop()
                    .override(artSize, artSize)
                    .into(holder.artView);
        }

        // adInterval must be nonzero, or the modulo throws. Row 0 always passes the modulo test.
        // With adInterval 4, rows 0, 4, 8 get an ad whenever currentPage is 1. Every other row
        // has its ad views cleared.
        if (position % adInterval == 0 && PlayerState.currentPage == 1) {
            holder.showAd();
        } else {
            holder.hideAd();
        }
    }

    /**
     * Returns a cold Single, so nothing is loaded until something subscribes, and then the
     * callable runs on the io scheduler. The playlist id selects the loader: last added, recent
     * songs and top tracks come from their own queries, and any other id loads that stored
     * playlist's songs. An empty result gives a zero-length array. Loader exceptions reach the
     * subscriber's error callback.
     */
    public Single<long[]> getPlaylistSongIds(final long playlistId) {
        return Single.fromCallable(() -> {
            List<Song> songs = new ArrayList<>();
            switch (AppUtils.PlaylistType.fromId(playlistId)) {
                case LastAdded:
                    songs = LastAddedLoader.loadLastAdded(activity);
                    break;
                case RecentlyPlayed:
                    songs = SongLoader.loadSongs(PlayHistoryStore.query(activity, PlayHistoryStore.Type.RecentSongs));
                    break;
                case TopTracks:
                    songs = SongLoader.loadSongs(PlayHistoryStore.query(activity, PlayHistoryStore.Type.TopTracks));
                    break;
                default:
                    songs = PlaylistSongLoader.loadPlaylistSongs(activity, playlistId);
                    break;
            }

            // The list the repository returns, not the loader's list, decides which ids are
            // returned and in what order.
            songs = MusicRepository.getInstance().getSongs(activity, songs);

            long[] songIds = new long[songs.size()];
            for (int i = 0; i < songs.size(); i++)
                songIds[i] = songs.get(i).id;

            return songIds;
        })
                .subscribeOn(Schedulers.io());
    }

    @Override
    public int getItemCount() {
        return playlists != null ? playlists.size() : 0;
    }

    /**
     * Replaces the contents but keeps the same list object. No change notification is sent from
     * here.
     */
    public void setPlaylists(List<Playlist> items) {
        playlists.clear();
        playlists.addAll(items);
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    /**
     * Positions 1 to 3 get their own event names only when showAutoPlaylists is set. All other
     * cases use the generic name.
     */
    private String getNavigationEvent(int adapterPosition) {
        String event = "";
        if (showAutoPlaylists) {
            switch (adapterPosition) {
                case 1:
                    event = "navigate_playlist_lastadded";
                    break;
                case 2:
                    event = "navigate_playlist_recent";
                    break;
                case 3:
                    event = "navigate_playlist_toptracks";
                    break;
                default:
                    event = "navigate_playlist";
            }
        } else {
            event = "navigate_playlist";
        }

        return event;
    }

    /**
     * Views are looked up once per holder, and the overflow icon is tinted and wired here, so
     * binding only has to set data. Clicks read getAdapterPosition at the moment of the click,
     * because the holder is built before any row is bound to it.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView titleView;
        protected TextView songCountView;
        protected View footer;
        protected ImageView artView;
        /**
         * Filled by showAd and emptied by hideAd. Binding picks one of the two for every row.
         */
        private LinearLayout adLayout;

        /**
         * Set only while a popup is open. onDismiss sets it back to null.
         */
        private PopupMenuHelper popupMenu;
        protected ImageView popupMenuButton;

        int viewType = 0;

        public PlaylistViewHolder(View itemView, int viewType) {
            super(itemView);

            this.viewType = viewType;

            titleView = itemView.findViewById(R.id.album_title);
            songCountView = itemView.findViewById(R.id.album_artist);
            artView = itemView.findViewById(R.id.album_art);
            adLayout = itemView.findViewById(R.id.ad_layout);
            footer = itemView.findViewById(R.id.footer);
            itemView.setOnClickListener(this);

            popupMenuButton = itemView.findViewById(R.id.popup_menu);
            // SRC_ATOP recolours the icon's opaque pixels with the theme's icon colour and leaves
            // its transparent parts clear.
            popupMenuButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            setupPopupMenu();
        }

        @Override
        public void onClick(View v) {
            // A holder has no position during some layout passes or after its row is removed. The
            // guard keeps playlists.get from being called with NO_POSITION.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                int pos = getAdapterPosition();
                Playlist playlist = playlists.get(pos);
                // The navigation event depends on the position (see getNavigationEvent). The Pair
                // ties artView to the transition name set while binding, so the detail screen can
                // animate the artwork.
                NavigationHelper.showPlaylistDetail(activity, getNavigationEvent(pos), playlist.id, playlist.name,
                        new Pair<View, String>(artView, "transition_playlist_art" + getAdapterPosition()), -1);
            }
        }

        private void setupPopupMenu() {
            popupMenuButton.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    Analytics.logEvent(activity, "Playlist更多", "点击", "");

                    final int clickedPosition = getAdapterPosition();
                    final Playlist playlist = playlists.get(clickedPosition);
                    popupMenu = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.PopupMenuCallback() {
                        @Override
                        public void onCreateMenu(MenuInflater inflater, final Menu menu) {
                            inflater.inflate(R.menu.popup_song, menu);

                            // Delete and rename are shown only for NativeList playlists, and never
                            // for row 0. The type is worked out again from the id each time the
                            // menu is built.
                            AppUtils.PlaylistType playListType = AppUtils.PlaylistType.fromId(playlists.get(clickedPosition).id);
                            if (playListType == AppUtils.PlaylistType.NativeList && clickedPosition != 0) {
                                menu.findItem(R.id.popup_delete).setVisible(true);
                                menu.findItem(R.id.popup_rename).setVisible(true);
                            }
                        }

                        @Override
                        public void onMenuItemSelected(MenuItem item) {
                            handleMenuItem(item);
                        }

                        @Override
                        public void onDismiss() {
                            popupMenu = null;
                        }
                    }).setTitle(playlist.name).show();
                }
            });
        }

        private void handleMenuItem(MenuItem item) {
            // The position is read again when the item is selected. If the row has gone by then,
            // the selection does nothing.
            final int adapterPosition = getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                final Playlist playlist = playlists.get(adapterPosition);
                switch (item.getItemId()) {
                    case R.id.popup_song_play:
                        Analytics.logEvent(activity, "Playlist更多", "Play", "");

                        // The ids are loaded off the main thread and delivered on it, and then the
                        // play call is handed to BackgroundExecutor. Start index 0 starts playback
                        // at the first song. A loading error is only printed.
                        getPlaylistSongIds(playlist.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(songIds -> {
                                    BackgroundExecutor.execute(() -> MusicController.play(activity, songIds, 0, -1, AppUtils.SourceType.NA, false));
                                }, throwable -> {
                                    throwable.printStackTrace();
                                });
                        break;

                    case R.id.popup_song_play_next:
                        Analytics.logEvent(activity, "Playlist更多", "PlayNext", "");
                        // Play next and add to queue call MusicController straight from the
                        // main-thread callback, with no hop to BackgroundExecutor.
                        getPlaylistSongIds(playlist.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(songIds -> MusicController.playNext(activity, songIds, -1, AppUtils.SourceType.NA), throwable -> throwable.printStackTrace());
                        break;

                    case R.id.popup_song_addto_queue:
                        Analytics.logEvent(activity, "Playlist更多", "Add to queue", "");
                        getPlaylistSongIds(playlist.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(songIds -> MusicController.enqueue(activity, songIds, -1, AppUtils.SourceType.NA), throwable -> throwable.printStackTrace());
                        break;

                    case R.id.popup_song_addto_playlist:
                        Analytics.logEvent(activity, "Playlist更多", "Add to playlist", "");
                        // observeOn the main thread is needed here because showing the dialog
                        // through the fragment manager has to happen on the UI thread.
                        getPlaylistSongIds(playlist.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(songIds -> AddToPlaylistDialog.newInstance(songIds).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST"), throwable -> throwable.printStackTrace());
                        break;

                    case R.id.popup_delete:
                        Analytics.logEvent(activity, "Playlist更多", "Delete", "");
                        // Delete and rename pass the playlist to AppUtils and leave this adapter's
                        // list untouched.
                        AppUtils.deletePlaylist(activity, playlist);
                        break;
                    case R.id.popup_rename:
                        Analytics.logEvent(activity, "Playlist更多", "Rename", "");
                        AppUtils.renamePlaylist(activity, playlist);
                        break;
                }
            }
        }

        // 自定义的广告
        public void showAd() {
            HomeBannerAdManager.getInstance().showInto(activity, adLayout);
        }

        public void hideAd() {
            // Clears any ad views, so a recycled holder does not keep an ad from a row it showed
            // before.
            adLayout.removeAllViews();
        }
    }
}
