/*
 * Feeds a grid of albums to a RecyclerView and to the index scroller, and handles actions on each
 * album. Each bound cell shows the title, the artist and album art loaded by Glide, and a cell may
 * host a banner from AlbumBannerAdManager. Tapping a cell opens the album detail with a
 * shared-element transition whose name is set during binding. The overflow button opens a popup
 * menu whose actions first load the album's song ids off the main thread through loadSongIds, then
 * hand them to MusicController or a dialog. setAlbums only swaps the list, so the caller has to
 * notify the adapter afterwards.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.annimon.stream.Stream;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.ads.AlbumBannerAdManager;
import power.musicplayer.audioplayer.mp3player.config.AdSettings;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.dialogs.AddToPlaylistDialog;
import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.popup.PopupMenuHelper;
import power.musicplayer.audioplayer.mp3player.tagger.TaggerDialog;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils.SourceType;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.IndexScrollable;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.SectionItem;

/**
 * 专辑网格列表
 */
public class AlbumAdapter extends SectionedAdapter implements IndexScrollable {
    /**
     * Read once from AdSettings in the constructor and used only to pick which cells host the
     * banner.
     */
    private final int columnCount;
    /**
     * Theme colors are read once here and applied in each ViewHolder constructor, so cells keep
     * these colors until a new adapter is made.
     */
    private int primaryTextColor, secondaryTextColor;
    private int popupMenuColor;
    /**
     * Shown by Glide when the album art URI fails to load.
     */
    private Drawable placeholderDrawable;
    private List<Album> albums;
    private String themeKey;
    private Activity activity;

    public AlbumAdapter(Activity activity, List<Album> list) {
        albums = list;
        this.activity = activity;
        themeKey = ThemeHelper.getThemeKey(activity);

        final int placeholderResId = AppUtils.getDefaultArtRes(this.activity, false);
        placeholderDrawable = ContextCompat.getDrawable(this.activity, placeholderResId);

        primaryTextColor = Config.textColorPrimary(this.activity, themeKey);
        secondaryTextColor = Config.textColorSecondary(this.activity, themeKey);
        popupMenuColor = Config.iconColor(this.activity, themeKey);

        columnCount = AdSettings.getColumnCount(activity);
    }

    public List<Album> getAlbums() {
        return albums;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_grid, null);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Album album = albums.get(position);
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        viewHolder.titleView.setText(album.title);
        viewHolder.artistView.setText(album.artistName);
        String artSignature = "";
        long albumId = album.id;
        // Left empty when this album id has no entry in PlayerState.artChangeTimeById.
        if(PlayerState.artChangeTimeById.containsKey(albumId))artSignature += String.valueOf(PlayerState.artChangeTimeById.get(albumId));

        // The signature becomes part of Glide's cache key. When PlayerState records a new change
        // time for this album, the old cached bitmap is bypassed and the art reloads; with the
        // empty signature, all loads of this album share one key.
        Glide.with(activity)
                .load(AppUtils.getAlbumArtUri(album.id))
                .error(placeholderDrawable)
                .signature(new StringSignature(artSignature))
                .centerCrop().crossFade()
                .into(viewHolder.artView);


        // Picks the ad cells from the list size parity and the column. With columnCount 4, 10
        // albums put the banner at positions 2 and 6, while 9 albums put it at positions 3 and 7.
        if ((albums.size() % 2 == 0 && position % columnCount == 2) || (albums.size() % 2 == 1 && position % columnCount == 3)) {
            // If the manager holds no loaded view, the container is left as it is.
            if (AlbumBannerAdManager.getInstance().hasView()) {
                AlbumBannerAdManager.getInstance().showInto(activity, viewHolder.adContainer);
            }
        } else {
            // A recycled holder may still carry a banner from an earlier position, so cells that
            // do not host the ad clear their container.
            viewHolder.adContainer.removeAllViews();
        }

        if (AppUtils.isLollipop()) {
            // The same name is built in AlbumViewHolder.onClick, so the detail screen can match
            // this view for the shared-element transition. setTransitionName needs API 21.
            viewHolder.artView.setTransitionName("transition_album_art" + position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return albums != null ? albums.size() : 0;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    @Override
    public String getSectionName(int position) {
        // The section label is the first character of the album title, and is empty when there are
        // no albums.
        return albums == null || albums.size() == 0 ? "" : Character.toString(albums.get(position).title.charAt(0));
    }

    @Override
    protected List<? extends SectionItem> getItems() {
        // The albums serve directly as the section items for SectionedAdapter.
        return albums;
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView artView;
        protected TextView titleView;
        protected TextView artistView;
        protected View footerView;
        private final ImageView popupButton;
        /**
         * Non-null while a popup is showing; it is checked on click so a second tap does not open
         * another menu.
         */
        private PopupMenuHelper popupMenuHelper;
        private LinearLayout adContainer;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.album_title);
            artistView = itemView.findViewById(R.id.album_artist);
            artView = itemView.findViewById(R.id.album_art);
            adContainer = itemView.findViewById(R.id.ad_layout);
            footerView = itemView.findViewById(R.id.footer);
            itemView.setOnClickListener(this);

            // All cells share the adapter's cached colors, so they are set once per holder rather
            // than on every bind.
            titleView.setTextColor(primaryTextColor);
            artistView.setTextColor(secondaryTextColor);

            popupButton = itemView.findViewById(R.id.popup_menu);
            popupButton.setColorFilter(popupMenuColor, PorterDuff.Mode.SRC_ATOP);

            setupPopupButton();
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while the item is being removed or the
            // adapter is updating, so a tap at that moment is ignored.
            int position = getAdapterPosition();
            if (position >= 0) {
                NavigationHelper.showAlbumDetail(activity, albums.get(position).id,
                        new Pair<View, String>(artView, "transition_album_art" + position));
            }
        }

        private void setupPopupButton() {
            popupButton.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION && popupMenuHelper == null) {
                    int position = getAdapterPosition();

                    final Album album = albums.get(position);
                    Analytics.logEvent(activity, "Album更多", "点击", "");

                    popupMenuHelper = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.PopupMenuCallback() {
                        @Override
                        public void onCreateMenu(MenuInflater inflater, Menu menu) {
                            inflater.inflate(R.menu.popup_song, menu);
                            menu.findItem(R.id.popup_edit_tag).setVisible(true);
                        }

                        @Override
                        public void onMenuItemSelected(MenuItem item) {
                            onPopupMenuItemSelected(item);
                        }

                        @Override
                        public void onDismiss() {
                            // Clearing the helper on dismiss lets the next tap open a menu again.
                            popupMenuHelper = null;
                        }
                    }).setTitle(album.title).show();
                }
            });
        }


        /**
         * The position is read again when the menu item is chosen, since the list may have changed
         * while the menu was open; if the row is gone, the choice is dropped.
         */
        private void onPopupMenuItemSelected(MenuItem item) {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                int position = getAdapterPosition();
                final Album album = albums.get(position);

                switch (item.getItemId()) {

                    case R.id.popup_song_play:
                        Analytics.logEvent(activity, "Album更多", "Play", "");
                        // Song ids arrive on the main thread, and then playback starting at index
                        // 0 is launched on BackgroundExecutor.
                        loadSongIds(album.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(songIds -> BackgroundExecutor.execute(() -> MusicController.play(activity, songIds, 0, -1L, SourceType.NA, false)),
                                        throwable -> throwable.printStackTrace());
                        break;

                    case R.id.popup_song_play_next:
                        Analytics.logEvent(activity, "Album更多", "PlayNext", "");
                        // Unlike play, playNext is called directly on the main thread.
                        loadSongIds(album.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(songIds -> {
                                    Log.e("AlbumAdapter", "Play next");
                                    MusicController.playNext(activity, songIds, -1L, SourceType.NA);
                                },
                                        throwable -> throwable.printStackTrace());
                        break;

                    case R.id.popup_song_addto_queue:
                        Analytics.logEvent(activity, "Album更多", "Add to queue", "");
                        loadSongIds(album.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(songIds ->
                                                MusicController.enqueue(activity, songIds, -1L, SourceType.NA),
                                        throwable -> throwable.printStackTrace());
                        break;

                    case R.id.popup_edit_tag:
                        Analytics.logEvent(activity, "Album更多", "Rename", "");
                        // Casts activity to FragmentActivity, so this adapter must be given a
                        // FragmentActivity or this choice throws ClassCastException. The same
                        // holds for add to playlist.
                        TaggerDialog.newInstance(album).showSafely(((FragmentActivity) activity).getSupportFragmentManager());
                        break;

                    case R.id.popup_song_addto_playlist:
                        Analytics.logEvent(activity, "Album更多", "Add to playlist","");
                        loadSongIds(album.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(songIds ->
                                                AddToPlaylistDialog.newInstance(songIds).show(((FragmentActivity) activity).getSupportFragmentManager(), "ADD_PLAYLIST"),
                                        throwable -> throwable.printStackTrace());

                        break;
                }
            }
        }
    }

    /**
     * Filters the repository's songs by album id and turns them into an id array, with the work
     * subscribed on an io thread. onErrorReturnItem turns any upstream failure into an empty
     * array, so the callers' success branch then runs with zero ids; an album without songs also
     * yields an empty array.
     */
    private Single<long[]> loadSongIds(long albumId) {
        return MusicRepository.getInstance().filterSongs(song -> song.albumId == albumId)
                .map((songList -> Stream.of(songList)
                        .mapToLong(song -> song.id)
                        .toArray()))
                .onErrorReturnItem(new long[0])
                .subscribeOn(Schedulers.io());
    }
}
