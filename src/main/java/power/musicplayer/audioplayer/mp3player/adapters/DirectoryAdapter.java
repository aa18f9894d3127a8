/*
 * Fills a sectioned RecyclerView with one row per music folder, followed by two fixed button rows:
 * the second-to-last opens the default screen and the last opens the library scan. getItemViewType
 * picks the row type: positions inside the directory list bind a DirectoryHolder, and every later
 * position binds a BottomButtonHolder. Theme colours and the ad interval are read once in the
 * constructor and shared by all holders. A folder row's popup menu loads that folder's song ids
 * off the main thread through loadSongIds, then plays, queues or adds them to a playlist on the
 * main thread; the ignore action stores the folder as excluded before dropping it from the list.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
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
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.ads.HomeBannerAdManager;
import power.musicplayer.audioplayer.mp3player.popup.PopupMenuHelper;
import power.musicplayer.audioplayer.mp3player.dialogs.AddToPlaylistDialog;
import power.musicplayer.audioplayer.mp3player.favourites.SongLoader;
import power.musicplayer.audioplayer.mp3player.models.ConfigUtils;
import power.musicplayer.audioplayer.mp3player.models.Directory;
import power.musicplayer.audioplayer.mp3player.models.ExcludedFolder;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.config.AdSettings;
import power.musicplayer.audioplayer.mp3player.provider.ExcludedFolderStore;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.IndexScrollable;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.SectionItem;

public class DirectoryAdapter extends SectionedAdapter<RecyclerView.ViewHolder> implements IndexScrollable {
    private Activity activity;
    /**
     * Backing list that the holders index by adapter position; it may be null, and then only the
     * two button rows appear.
     */
    private List<Directory> directories;
    private String themeKey;
    /**
     * Resolved from the theme key once, at construction, so a later theme change reaches the rows
     * only through a new adapter.
     */
    private int textColor, tintColor, secondaryTextColor;
    /**
     * Every adInterval-th directory row, counting from position 0, carries the banner ad.
     */
    private final int adInterval;

    public DirectoryAdapter(Activity activity, List<Directory> dataSet) {
        this.directories = dataSet;
        this.activity = activity;
        themeKey = ThemeHelper.getThemeKey(this.activity);
        textColor = Config.textColorPrimary(this.activity, themeKey);
        secondaryTextColor = Config.textColorSecondary(this.activity, themeKey);
        tintColor = Config.iconColor(this.activity, themeKey);
        adInterval = AdSettings.getAdInterval(activity);
    }

    /**
     * Type 0 inflates a folder row and type 1 a button row; getItemViewType produces only these
     * two values.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_directory, parent, false);
                viewHolder = new DirectoryHolder(view);
                break;
            case 1:
                View buttonView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_bottom_button, parent, false);
                viewHolder = new BottomButtonHolder(buttonView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DirectoryHolder) {
            final Directory directory = directories.get(position);
            final DirectoryHolder directoryHolder = (DirectoryHolder) holder;
            directoryHolder.nameView.setText(directory.name);
            directoryHolder.songCountView.setText(AppUtils.formatPlural(activity, R.plurals.Nsongs, directory.songCount));
            if (AppUtils.isLollipop()) {
                // The same name is rebuilt in onClick and paired there with this art view, which
                // lets the folder screen run a shared-element transition from this row.
                directoryHolder.artView.setTransitionName("transition_directory_art" + position);
            }
            // With adInterval 5, rows 0, 5 and 10 show the banner. Rows are recycled, so every
            // other row clears its ad layout, or a reused holder would keep a stale banner.
            if (position % adInterval == 0) {
                directoryHolder.showAd();
            } else {
                directoryHolder.hideAd();
            }
        } else {
            BottomButtonHolder buttonHolder = (BottomButtonHolder) holder;
            // With three folders the count is five: position 3 is the directories button, drawn
            // with its separator, and position 4 is the scan button, drawn without one.
            if (position == getItemCount() - 2) {
                buttonHolder.nameView.setText(R.string.directories);
                buttonHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity,
                        R.drawable.ic_directory_search));
                buttonHolder.separatorLine.setVisibility(View.VISIBLE);
            } else {
                buttonHolder.nameView.setText(R.string.scan_library);
                buttonHolder.separatorLine.setVisibility(View.GONE);
                buttonHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity,
                        R.drawable.ic_scan));
            }
        }
    }

    /**
     * A null list, or any position at or past its size, is a button row; with no folders,
     * positions 0 and 1 are both buttons.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (directories == null || position >= directories.size()) {
            viewType = 1;
        } else {
            viewType = 0;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // Two trailing button rows follow the directories
        int size = directories != null ? directories.size() : 0;
        return size += 2;
    }

    /**
     * Index-scroller label: the first character of the folder name at that position, or an empty
     * string when there are no folders.
     */
    @Override
    public String getSectionName(int position) {
        return directories != null && directories.size() != 0 ?
                Character.toString(directories.get(position).name.charAt(0))
                : "";
    }

    /**
     * Only swaps the reference and announces no change, so the view shows the new list only after
     * the caller notifies the adapter.
     */
    public void setDirectories(List<Directory> directories) {
        this.directories = directories;
    }

    /**
     * Returns the live list, not a copy, for the base class's sectioning.
     */
    @Override
    protected List<? extends SectionItem> getItems() {
        return directories;
    }

    /**
     * Runs the folder query on the io scheduler when subscribed and yields the song ids in the
     * order SongLoader returned them. An empty folder gives an empty array, and a failure reaches
     * the subscriber's error handler.
     */
    private Single<long[]> loadSongIds(long folderId) {
        return Single.fromCallable(() -> {
            List<Song> songs = SongLoader.getSongsForFolder(activity, folderId);
            long[] ids = new long[songs.size()];
            for (int i = 0; i < songs.size(); i++) {
                ids[i] = songs.get(i).id;
            }
            return ids;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Folder row holder. It resolves its views once and applies the adapter's colours, then looks
     * up directories by its current adapter position on every click, so a recycled holder acts on
     * the row it now shows.
     */
    public class DirectoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView nameView, songCountView;
        protected View footerView;
        protected ImageView artView;
        private final ImageView popupButton;
        private PopupMenuHelper popupMenu;
        private LinearLayout adLayout;

        public DirectoryHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.directory_name);
            songCountView = itemView.findViewById(R.id.directory_song_count);
            artView = itemView.findViewById(R.id.directoryImage);
            adLayout = itemView.findViewById(R.id.ad_layout);
            footerView = itemView.findViewById(R.id.footer);
            itemView.setOnClickListener(this);
            nameView.setTextColor(textColor);
            songCountView.setTextColor(secondaryTextColor);
            popupButton = itemView.findViewById(R.id.popup_menu);
            popupButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            setupPopupMenu();
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is being removed or is not yet laid out, and the click
            // then does nothing.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                final Directory directory = directories.get(getAdapterPosition());
                NavigationHelper.showFolderDetail(activity, directory.id,
                        new Pair<>(artView, "transition_directory_art" + getAdapterPosition()));
            }
        }

        private void setupPopupMenu() {
            popupButton.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                // popupMenu stays set while a menu is open and is cleared in onDismiss, so a
                // second tap cannot open a second menu on the same row.
                if (pos == RecyclerView.NO_POSITION || popupMenu != null) {
                    return;
                }
                final Directory directory = directories.get(pos);
                popupMenu = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.PopupMenuCallback() {
                    @Override
                    public void onCreateMenu(MenuInflater menuInflater, Menu menu) {
                        menuInflater.inflate(R.menu.popup_song, menu);
                        // The shared song menu is reused, with only the ignore entry switched on
                        // for folders.
                        menu.findItem(R.id.popup_ignore).setVisible(true);
                    }

                    @Override
                    public void onMenuItemSelected(MenuItem menuItem) {
                        handleMenuItem(menuItem);
                    }

                    @Override
                    public void onDismiss() {
                        popupMenu = null;
                    }
                }).setTitle(directory.name).show();
            });
        }

        private void handleMenuItem(MenuItem menuItem) {
            // The position is read again when an item is chosen, because the list may have changed
            // while the menu was open.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            final Directory directory = directories.get(pos);

            switch (menuItem.getItemId()) {
                case R.id.popup_song_play:
                    Analytics.logEvent(activity, "Folder更多", "Play", "");
                    // The ids arrive on the main thread, and the play request itself is then
                    // handed to BackgroundExecutor, starting at index 0 of the folder's songs.
                    loadSongIds(directory.id)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ids -> {
                                BackgroundExecutor.execute(
                                        () -> MusicController.play(activity, ids, 0, -1, AppUtils.SourceType.NA, false));
                            }, error -> error.printStackTrace());
                    return;
                case R.id.popup_song_play_next:
                    Analytics.logEvent(activity, "Folder更多", "PlayNext", "");
                    loadSongIds(directory.id)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ids -> {
                                MusicController.playNext(activity, ids, -1, AppUtils.SourceType.NA);
                            }, error -> error.printStackTrace());
                    return;
                case R.id.popup_song_addto_queue:
                    Analytics.logEvent(activity, "Folder更多", "Add to queue", "");
                    loadSongIds(directory.id)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ids -> {
                                MusicController.enqueue(activity, ids, -1, AppUtils.SourceType.NA);
                            }, error -> error.printStackTrace());
                    return;
                case R.id.popup_song_addto_playlist:
                    Analytics.logEvent(activity, "Folder更多", "Add to playlist", "");
                    // The activity must be a FragmentActivity so the dialog can reach its fragment
                    // manager.
                    loadSongIds(directory.id)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ids -> {
                                AddToPlaylistDialog.newInstance(ids)
                                        .show(((FragmentActivity) activity).getSupportFragmentManager(),
                                                "ADD_PLAYLIST");
                            }, error -> error.printStackTrace());
                    return;
                case R.id.popup_ignore:
                    Analytics.logEvent(activity, "Folder更多", "Ignore", "");
                    // The excluded-folder insert runs on the io scheduler. The list edit and its
                    // notification follow on the main thread because they touch the RecyclerView.
                    Completable.fromAction(() -> {
                        ExcludedFolder ignoredFolder = new ExcludedFolder(directory.path, 1);
                        ExcludedFolderStore.getInstance().insert(activity, ignoredFolder);
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> {
                                // The directory is removed by object. The removal is then
                                // announced at the position it had in the list at that moment.
                                int at = directories.indexOf(directory);
                                if (directories.remove(directory)) notifyItemRemoved(at);
                            }, error -> error.printStackTrace());
                    return;
            }
        }

        /**
         * Fills the layout only when the banner manager already holds a view; otherwise the row
         * stays without an ad.
         */
        public void showAd() {
            if (HomeBannerAdManager.getInstance().hasView()) {
                HomeBannerAdManager.getInstance().showInto(activity, adLayout);
            }
        }

        public void hideAd() {
            adLayout.removeAllViews();
        }
    }

    /**
     * Holder for the two trailing buttons. Which button it is depends only on its position, which
     * is checked again at bind and at click.
     */
    private class BottomButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final ImageView iconView;
        final View separatorLine;
        final View directoryButton;

        BottomButtonHolder(View itemView) {
            super(itemView);
            // labelView and nameView look up the same view id, so the colour set here applies to
            // the label that bind fills later.
            TextView labelView = itemView.findViewById(R.id.name);
            labelView.setTextColor(Config.textColorPrimary(activity, themeKey));

            separatorLine = itemView.findViewById(R.id.seperate_line);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            // The separator colour follows the dark or light theme setting read from the item's
            // context.
            separatorLine.setBackgroundColor(itemView.getContext().getResources().getColor(
                    ConfigUtils.isDarkTheme(itemView.getContext()) ? R.color.seperate_dark :
                            R.color.seperate_light));


            directoryButton = itemView.findViewById(R.id.directory_btn);
            // Only the inner button view takes clicks, not the whole row.
            directoryButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same position test as bind: the second-to-last row opens the default screen and the
            // last row opens the scan screen.
            if (getAdapterPosition() == getItemCount() - 2) {
                NavigationHelper.openDefaultFragment(activity);
            } else {
                NavigationHelper.openScanScreen(activity);
            }
        }
    }
}
