/*
 * Shows each genre as a row with its name, song count and album art loaded through Glide, and can
 * place the shared home banner into some rows. Section letters come from the first character of
 * each genre name and reach SectionedAdapter through getItems, so index-scroller positions match
 * adapter positions. A row tap opens the genre detail with a shared-element transition whose name
 * is built from the row position, the same way onBindViewHolder sets it. The row's popup menu
 * first loads the genre's song ids on the io scheduler through loadSongIds, then hands them to
 * MusicController or the add-to-playlist dialog on the main thread.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.app.Activity;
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
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.ads.HomeBannerAdManager;
import power.musicplayer.audioplayer.mp3player.config.AdSettings;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.dialogs.AddToPlaylistDialog;
import power.musicplayer.audioplayer.mp3player.favourites.GenreLoader;
import power.musicplayer.audioplayer.mp3player.models.Genre;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.popup.PopupMenuHelper;
import power.musicplayer.audioplayer.mp3player.tagger.TaggerDialog;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.IndexScrollable;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.SectionItem;

/**
 * Rows come from the genres list, and each row can also host the shared home banner. Theme colours
 * and the placeholder are read once in the constructor, so a theme change needs a new adapter.
 */
public class GenreAdapter extends SectionedAdapter<GenreAdapter.GenreViewHolder> implements IndexScrollable {
    /**
     * May be null: getItemCount then returns 0 and getSectionName returns an empty name. setGenres
     * only swaps this reference, so refreshing rows is left to the caller.
     */
    private List<Genre> genres;
    /**
     * Used as the Glide and theme context, and cast to FragmentActivity by the playlist and
     * tag-editor actions, so those actions need a FragmentActivity.
     */
    private Activity activity;
    private String themeKey;
    private Drawable placeholder;
    /**
     * These colours are applied in the view holder constructor rather than on bind, so every
     * holder keeps the colours read here.
     */
    private int primaryTextColor;
    private int secondaryTextColor;
    private int iconColor;
    /**
     * Read once at construction. It must be nonzero, because onBindViewHolder takes the position
     * modulo this value.
     */
    private final int adInterval;

    public GenreAdapter(Activity activity, List<Genre> genres) {
        this.genres = genres;
        this.activity = activity;
        themeKey = ThemeHelper.getThemeKey(activity);

        // The same drawable serves as both the loading placeholder and the error image.
        placeholder = ContextCompat.getDrawable(this.activity, AppUtils.getDefaultArtRes(this.activity, false));

        primaryTextColor = Config.textColorPrimary(this.activity, themeKey);
        secondaryTextColor = Config.textColorSecondary(this.activity, themeKey);
        iconColor = Config.iconColor(this.activity, themeKey);
        adInterval = AdSettings.getAdInterval(activity);
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album_list, null);
        return new GenreViewHolder(view);
    }

    /**
     * Expects position to be in range of genres.
     */
    @Override
    public void onBindViewHolder(GenreViewHolder holder, int position) {
        Genre genre = genres.get(position);
        holder.titleView.setText(genre.name);
        holder.songCountView.setText(AppUtils.formatPlural(activity, R.plurals.Nsongs, genre.songCount));

        // The Glide signature is the art change time recorded for this album id. Once that time is
        // set or changed, the cache key changes and the art is fetched again. With no entry the
        // signature stays constant, so the cached image is reused.
        Glide.with(activity)
                .load(AppUtils.getAlbumArtUri(genre.albumId))
                .placeholder(placeholder)
                .error(placeholder)
                .signature(new StringSignature("" + (PlayerState.artChangeTimeById.containsKey(genre.albumId) ? String.valueOf(PlayerState.artChangeTimeById.get(genre.albumId)) : "")))
                .centerCrop().crossFade()
                .into(holder.artView);


        // Every adInterval-th row may host a banner ad
        if (position % adInterval == 0 && PlayerState.currentPage == 5) {
            // With adInterval 10, rows 0, 10 and 20 qualify. If the manager holds no view at that
            // moment, neither showAd nor hideAd runs for the row.
            if (HomeBannerAdManager.getInstance().hasView())
                holder.showAd();
        } else holder.hideAd();

        // setTransitionName exists only from API 21. The per-position name must equal the one
        // onClick passes to showGenreDetail, or the shared element will not match.
        if (AppUtils.isLollipop())
            holder.artView.setTransitionName("transition_genre_art" + position);
    }

    @Override
    public int getItemCount() {
        return genres != null ? genres.size() : 0;
    }

    public void setGenres(List<Genre> genres) {
        this.genres = genres;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    @Override
    public String getSectionName(int position) {
        // Empty or null data gives an empty name. Otherwise the genre name at that position must
        // be non-empty, or charAt(0) throws.
        return genres == null || genres.size() == 0 ? "" : Character.toString(genres.get(position).name.charAt(0));
    }

    /**
     * Returns the same list that backs the rows, so the section positions built from it are valid
     * adapter positions.
     */
    @Override
    protected List<? extends SectionItem> getItems() {
        return genres;
    }

    /**
     * Builds a Single that, once subscribed, runs on the io scheduler. It fetches the genre's
     * songs, passes them through MusicRepository.getSongs, and emits their ids in list order. A
     * genre with no songs yields an empty array. Callers add observeOn(mainThread) before using
     * the ids.
     */
    private Single<long[]> loadSongIds(final int genreId) {
        return Single.fromCallable(() -> {
                    List<Song> songs = GenreLoader.getSongsForGenre(activity, genreId);
                    songs = MusicRepository.getInstance().getSongs(activity, songs);
                    long[] ret = new long[songs.size()];
                    for (int i = 0; i < songs.size(); i++) {
                        ret[i] = songs.get(i).id;
                    }
                    return ret;
                }
        ).subscribeOn(Schedulers.io());
    }

    public class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        protected TextView songCountView;
        protected ImageView artView;
        protected View footer;
        /**
         * Holds the banner while this row shows it; hideAd empties it.
         */
        private LinearLayout adLayout;

        /**
         * Non-null while this row's popup is open. The guard in setupPopupMenu uses it to stop a
         * second popup, and onDismiss clears it.
         */
        private PopupMenuHelper popupMenu;
        private final ImageView popupButton;

        public GenreViewHolder(final View view) {
            super(view);

            titleView = view.findViewById(R.id.album_title);
            songCountView = view.findViewById(R.id.album_artist);
            artView = view.findViewById(R.id.album_art);
            footer = view.findViewById(R.id.footer);
            adLayout = view.findViewById(R.id.ad_layout);

            view.setOnClickListener(this);
            popupButton = itemView.findViewById(R.id.popup_menu);
            // The popup button, title and count are tinted once here, when the holder is created,
            // and not again on each bind.
            popupButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            titleView.setTextColor(primaryTextColor);
            songCountView.setTextColor(secondaryTextColor);

            setupPopupMenu();
        }

        @Override
        public void onClick(View v) {
            final int pos = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) for a row that is being removed, so that
            // tap is dropped.
            if (pos >= 0)
                NavigationHelper.showGenreDetail(activity, genres.get(pos),
                        new Pair<View, String>(artView, "transition_genre_art" + getAdapterPosition()));
        }

        private void setupPopupMenu() {
            popupButton.setOnClickListener(view -> {
                Analytics.logEvent(activity, "Geners更多", "点击", "");
                int adapterPosition = getAdapterPosition();
                // Opens a popup only for a row that still has a position and only when none is
                // already open from this holder.
                if (adapterPosition != RecyclerView.NO_POSITION && popupMenu == null) {
                    Genre genre = genres.get(adapterPosition);
                    popupMenu = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.PopupMenuCallback() {
                        @Override
                        public void onCreateMenu(MenuInflater inflater, Menu menu) {
                            inflater.inflate(R.menu.popup_song, menu);
                            // The song popup menu is reused for genres, with the tag-edit entry
                            // made visible.
                            menu.findItem(R.id.popup_edit_tag).setVisible(true);
                        }

                        @Override
                        public void onMenuItemSelected(MenuItem item) {
                            handlePopupItem(item);
                        }

                        @Override
                        public void onDismiss() {
                            popupMenu = null;
                        }
                    }).setTitle(genre.name)
                            .show();
                }
            });
        }

        private void handlePopupItem(MenuItem item) {
            // The position is read again when an item is chosen, because the row may have moved
            // while the popup was open.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                Genre genre = genres.get(adapterPosition);
                switch (item.getItemId()) {
                    case R.id.popup_song_play:
                        Analytics.logEvent(activity, "Geners更多", "Play", "");
                        // The ids arrive on the main thread, and playAll is then posted to
                        // BackgroundExecutor, starting at index 0. Load errors are only printed.
                        loadSongIds(genre.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(list -> BackgroundExecutor.execute(() -> MusicController.playAll(activity, list, 0, -1L, AppUtils.SourceType.NA, false)), t -> t.printStackTrace());
                        break;
                    case R.id.popup_song_addto_queue:
                        Analytics.logEvent(activity, "Geners更多", "Add to queue", "");
                        // Appends every song of the genre to the queue once the ids are loaded.
                        loadSongIds(genre.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        songs -> MusicController.enqueue(activity, songs, -1L, AppUtils.SourceType.NA),
                                        t -> t.printStackTrace()
                                );
                        break;
                    case R.id.popup_song_play_next:
                        Analytics.logEvent(activity, "Geners更多", "PlayNext", "");
                        // Inserts every song of the genre to play next once the ids are loaded.
                        loadSongIds(genre.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        songs -> MusicController.playNext(activity, songs, -1L, AppUtils.SourceType.NA),
                                        t -> t.printStackTrace()
                                );
                        break;
                    case R.id.popup_song_addto_playlist:
                        Analytics.logEvent(activity, "Geners更多", "Add to playlist", "");
                        // The dialog is shown on the main thread, which observeOn guarantees,
                        // through the activity's support fragment manager.
                        loadSongIds(genre.id)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        list -> AddToPlaylistDialog.newInstance(list).show(((FragmentActivity) activity).getSupportFragmentManager(), "ADD_PLAYLIST"),
                                        t -> t.printStackTrace()
                                );
                        break;
                    case R.id.popup_edit_tag:
                        Analytics.logEvent(activity, "Geners更多", "Rename", "");
                        // Opens the tag dialog for the genre itself, with no song ids loaded.
                        TaggerDialog.newInstance(genre)
                                .showSafely(((FragmentActivity) activity).getSupportFragmentManager());
                        break;
                }
            }
        }

        public void showAd() {
            // HomeBannerAdManager is a singleton holding one banner, and showInto places it into
            // this row's layout.
            HomeBannerAdManager.getInstance().showInto(activity, adLayout);
        }

        public void hideAd() {

            adLayout.removeAllViews();
        }
    }

}
