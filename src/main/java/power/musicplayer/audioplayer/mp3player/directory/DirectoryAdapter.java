/*
 * Shows a folder listing in a RecyclerView, one DirectoryItem per row, drawn as a folder with a
 * summary of its contents, a media file with an overflow button, or another file with a generic
 * icon. Tapping a row hands its item to the hosting activity, which is cast to MainActivity. The
 * overflow button looks up the row's path as a Song through SongLoader, opens a song popup and
 * routes the chosen action to playback, navigation, sharing, tag editing, ringtone, deletion,
 * playlist or info calls. Theme colours are read once and applied as holders are created.
 */
package power.musicplayer.audioplayer.mp3player.directory;

import android.content.Context;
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

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.MainActivity;
import power.musicplayer.audioplayer.mp3player.popup.PopupMenuHelper;
import power.musicplayer.audioplayer.mp3player.dialogs.AddToPlaylistDialog;
import power.musicplayer.audioplayer.mp3player.favourites.SongLoader;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.DirectoryViewHolder> implements View.OnClickListener {
    /**
     * Stored as given, not copied. setDirectories calls no notify method, so whoever swaps the
     * list must notify the adapter afterwards; until the first call it is null and getItemCount
     * reports zero rows.
     */
    private List<DirectoryItem> items;
    private FragmentActivity activity;
    /**
     * Theme key taken from the activity; used only to pick the themed icon for media-file rows.
     */
    private String themeKey;
    /**
     * These three colours come from the application context's theme, read separately from
     * themeKey, and are fixed at construction, so every holder uses the theme in force when the
     * adapter was built.
     */
    private int iconColor;
    private int titleColor;
    private int subtitleColor;

    public DirectoryAdapter(FragmentActivity activity) {
        this.activity = activity;
        this.themeKey = ThemeHelper.getThemeKey(activity);
        String themeName = ThemeHelper.getThemeKey(AppContext.getInstance().getContext());
        titleColor = Config.textColorPrimary(AppContext.getInstance().getContext(), themeName);
        subtitleColor = Config.textColorSecondary(AppContext.getInstance().getContext(), themeName);
        iconColor = Config.iconColor(AppContext.getInstance().getContext(), themeName);
    }

    public void setDirectories(List<DirectoryItem> items) {
        this.items = items;
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_directory, parent, false);
        return new DirectoryViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final DirectoryViewHolder holder, int position) {
        // Holders are recycled, so each branch below sets the count text and menu button
        // visibility explicitly; leaving one out would carry over the previous row's state.
        DirectoryItem entry = items.get(position);
        holder.nameText.setText(entry.name);
        if (!entry.isDirectory) {
            holder.countText.setVisibility(View.GONE);
            // Media files get the theme's icon and an overflow button; other files get the unknown
            // icon and no button.
            holder.iconView.setImageResource(entry.isMediaFile ?
                    AppUtils.getThemedIcon(activity, themeKey, false) : R.drawable.ic_unknow);

            if (entry.isMediaFile) {
                holder.menuButton.setVisibility(View.VISIBLE);
            } else {
                holder.menuButton.setVisibility(View.GONE);
            }

        } else {
            holder.menuButton.setVisibility(View.GONE);
            holder.countText.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_folder_open);
            // Reset first for recycled holders: a non-empty folder whose counts are both still -1
            // builds nothing, so this blank is what it shows.
            holder.countText.setText("");

            if (entry.isEmpty) {
                holder.countText.setText(R.string.directory_empty);
            } else {
                // Worked example: 3 subfolders and 1 media file give the plural sub-folder string
                // for 3, then ", ", then the singular media-file string for 1; a single count
                // above zero gives its string alone, with no separator.
                StringBuilder sb = new StringBuilder();
                if (entry.subFolderCount > 0) {
                    sb.append(activity.getString(entry.subFolderCount == 1 ? R.string.count_sub_folder : R.string.count_sub_folders, entry.subFolderCount));
                }
                if (entry.mediaFileCount > 0) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(activity.getString(entry.mediaFileCount == 1 ? R.string.count_media_file : R.string.count_media_files, entry.mediaFileCount));
                }
                // Reached when neither count is above zero, but writes the media-file string for 0
                // only when mediaFileCount is exactly 0; with -1 media files the text stays blank.
                if (sb.length() == 0 && entry.mediaFileCount == 0) {
                    sb.append(activity.getString(R.string.count_media_file, 0));
                }
                holder.countText.setText(sb);
            }

        }

        // The row's item is stored as its tag so the single shared click listener, the adapter
        // itself, can recover it in onClick without a position lookup.
        holder.itemView.setTag(entry);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // Views without a DirectoryItem tag are ignored. The cast that follows throws if the
        // activity passed in is not a MainActivity.
        if (v.getTag() instanceof DirectoryItem) {
            DirectoryItem entry = (DirectoryItem) v.getTag();
            ((MainActivity) activity).handleFileEvent(entry);
        }
    }


    /**
     * Inner, non-static class, so each holder reads the adapter's current items list and theme
     * colours directly.
     */
    public class DirectoryViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView countText;
        final ImageView iconView;
        final ImageView menuButton;
        /**
         * The popup currently open for this row, set when shown and cleared by onDismiss.
         */
        private PopupMenuHelper popupMenu;

        DirectoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.directory_name);
            countText = itemView.findViewById(R.id.directory_song_count);
            iconView = itemView.findViewById(R.id.directoryImage);
            menuButton = itemView.findViewById(R.id.popup_menu);

            // Colours are applied once here, not in onBindViewHolder, because they are the same
            // for every row.
            menuButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            nameText.setTextColor(titleColor);
            countText.setTextColor(subtitleColor);
            setupPopupMenu();
        }

        private void setupPopupMenu() {
            menuButton.setOnClickListener(view -> {
                // Skips clicks while the holder has no adapter position, for example after its row
                // was removed but before layout, where items.get would otherwise fail on -1.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int adapterPosition = getAdapterPosition();
                    Context context = menuButton.getContext();
                    DirectoryItem item = items.get(adapterPosition);

                    if (item.isMediaFile) {
                        // The row's path is looked up as a Song; if SongLoader returns null, the
                        // click does nothing and no menu opens.
                        Song song = SongLoader.getSongByPath(context, item.path);
                        if (song != null) {
                            popupMenu = new PopupMenuHelper.PopupMenuBuilder(context, new PopupMenuHelper.PopupMenuCallback() {
                                @Override
                                public void onCreateMenu(MenuInflater inflater, Menu menu) {
                                    // The popup_song menu is inflated and these seven entries are
                                    // forced visible; every other entry keeps the visibility set
                                    // in the menu resource.
                                    inflater.inflate(R.menu.popup_song, menu);
                                    menu.findItem(R.id.popup_song_share).setVisible(true);
                                    menu.findItem(R.id.popup_song_goto_album).setVisible(true);
                                    menu.findItem(R.id.popup_song_goto_artist).setVisible(true);
                                    menu.findItem(R.id.edit_tags).setVisible(true);
                                    menu.findItem(R.id.set_as_ringtone).setVisible(true);
                                    menu.findItem(R.id.popup_song_delete).setVisible(true);
                                    menu.findItem(R.id.song_info).setVisible(true);
                                }

                                @Override
                                public void onMenuItemSelected(MenuItem item) {
                                    DirectoryViewHolder.this.onPopupItemSelected(item);
                                }

                                @Override
                                public void onDismiss() {
                                    popupMenu = null;
                                }
                            })
                                    .setTitle(song.title)
                                    .show();
                        }
                    }
                }
            });
        }

        private void onPopupItemSelected(MenuItem item) {
            // Position and song are resolved again at selection time rather than reused from the
            // click; a stale position or a path no longer found makes the selection do nothing.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                final int adapterPosition = getAdapterPosition();
                final Context context = activity;
                DirectoryItem entry = items.get(adapterPosition);

                if (entry.isMediaFile) {
                    final Song song = SongLoader.getSongByPath(context, entry.path);
                    if (song != null) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                // Most actions log an Analytics event under one shared category
                                // before acting; the navigation and info entries log nothing.
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Play", "");
                                // Only play is handed to BackgroundExecutor; every other action
                                // runs directly on the thread that delivered the menu click.
                                BackgroundExecutor.execute(() -> MusicController.play(
                                        context, new long[]{song.id}, 0, -1L,
                                        AppUtils.SourceType.NA, false));
                                break;
                            case R.id.popup_song_play_next:
                                Analytics.logEvent(context, "文件浏览歌曲更多", "PlayNext", "");
                                MusicController.playNext(context, new long[]{song.id}, -1L, AppUtils.SourceType.NA);
                                break;
                            case R.id.popup_song_share:
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Share", "");
                                AppUtils.shareSong(context, song.id);
                                break;
                            case R.id.popup_song_goto_album:
                                NavigationHelper.navigateToAlbum(context, song.albumId);
                                break;
                            case R.id.popup_song_goto_artist:
                                NavigationHelper.navigateToArtist(context, song.artistId);
                                break;
                            case R.id.edit_tags:
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Edit tags", "");
                                NavigationHelper.openSongTagEditor(context, song);
                                break;
                            case R.id.set_as_ringtone:
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Set as ringtone", "");
                                AppUtils.setAsRingtone(activity, song);
                                break;
                            case R.id.popup_song_delete: {
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Delete from device", "");
                                //Delete the selected song
                                long[] songIds = new long[]{song.id};
                                // The position captured at selection time is passed along with
                                // this adapter, so deleteSongs receives the row as it stood when
                                // the item was chosen.
                                AppUtils.deleteSongs(context, song.title, songIds, DirectoryAdapter.this, adapterPosition);
                            }
                            break;
                            case R.id.popup_song_addto_playlist:
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Add to playlist", "");
                                AddToPlaylistDialog.newInstance(song).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            case R.id.popup_song_addto_queue:
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Add to queue", "");
                                MusicController.enqueue(context, new long[]{song.id }, -1L, AppUtils.SourceType.NA);
                                break;
                            case R.id.song_info:
                                AppUtils.createSongInfoDialog(context, song).show();
                                break;
                        }
                    }
                }
            }
        }

    }
}
