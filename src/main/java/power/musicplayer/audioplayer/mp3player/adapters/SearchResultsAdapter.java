/*
 * Shows mixed search results in one RecyclerView list: songs, albums, artists and plain string
 * section headers. getItemViewType classifies each element by its runtime type, onCreateViewHolder
 * inflates a layout for that type, and onBindViewHolder casts the element back and fills the
 * matching views. One holder class looks up every possible view id and keeps null for any id its
 * layout lacks, so each bind branch must touch only the views of its own layout. Tapping a song
 * plays it or opens the now-playing screen, tapping an album or artist navigates to it, and a
 * song's overflow button opens a popup handled by handleSongMenuItem.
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

import java.util.Collections;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.popup.PopupMenuHelper;
import power.musicplayer.audioplayer.mp3player.dialogs.AddToPlaylistDialog;
import power.musicplayer.audioplayer.mp3player.lastfmapi.LastfmClient;
import power.musicplayer.audioplayer.mp3player.lastfmapi.callbacks.ArtistCallback;
import power.musicplayer.audioplayer.mp3player.lastfmapi.models.ArtistQuery;
import power.musicplayer.audioplayer.mp3player.lastfmapi.models.LastfmArtist;
import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.models.Artist;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.MusicVisualizer;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchViewHolder> {
    private Activity activity;
    /**
     * A raw list that mixes Song, Album, Artist and String elements. It starts as the shared empty
     * list, so the count is 0 until setItems is called. setItems replaces the reference and does
     * not copy it.
     */
    private List items = Collections.emptyList();
    private String themeKey;
    private Drawable placeholder;
    private int primaryTextColor;
    private int secondaryTextColor;
    /**
     * The accent colour, used for the title of the song that PlayerState marks as current and for
     * its visualizer.
     */
    private int highlightColor;
    private int iconColor;

    public SearchResultsAdapter(Activity activity) {
        this.activity = activity;

        // Theme colours and the placeholder are resolved once here and reused for every row.
        themeKey = ThemeHelper.getThemeKey(this.activity);
        placeholder = ContextCompat.getDrawable(this.activity, AppUtils.getDefaultArtRes(this.activity, false));
        primaryTextColor = Config.textColorPrimary(this.activity, themeKey);
        secondaryTextColor = Config.textColorSecondary(this.activity, themeKey);
        highlightColor = AppUtils.getAccentColor(this.activity);
        iconColor = Config.iconColor(this.activity, themeKey);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchViewHolder viewHolder;

        // Inflating with the parent and false applies the layout's RecyclerView params but leaves
        // attaching the view to the RecyclerView.
        switch (viewType) {
            case 0:
                View songView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
                viewHolder = new SearchViewHolder(songView);
                break;
            case 1:
                View albumView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_search, parent, false);
                viewHolder = new SearchViewHolder(albumView);
                break;
            case 2:
                View artistView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist, parent, false);
                viewHolder = new SearchViewHolder(artistView);
                break;
            case 10:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_section_header, parent, false);
                viewHolder = new SearchViewHolder(headerView);
                break;
            // Type 3, given to unrecognised elements, gets the song layout. onBindViewHolder's
            // default branch leaves it unfilled.
            default:
                View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
                viewHolder = new SearchViewHolder(defaultView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        // The type is worked out again from the element, so it always agrees with the layout this
        // holder was created for.
        switch (getItemViewType(position)) {
            case 0:
                Song song = (Song) this.items.get(position);
                holder.titleView.setText(song.title);
                holder.artistView.setText(song.artistName);

                // The else branches reset the colour and the visualizer because the holder may
                // have shown the current song before. The visualizer is shown only while the
                // current song is playing. When it is paused, only the accent title remains.
                if (PlayerState.currentSongId == song.id) {
                    holder.titleView.setTextColor(highlightColor);
                    if (PlayerState.playing) {
                        holder.visualizer.setColor(highlightColor);
                        holder.visualizer.setVisibility(View.VISIBLE);
                    } else {
                        holder.visualizer.setVisibility(View.GONE);
                    }
                } else {
                    holder.titleView.setTextColor(primaryTextColor);
                    holder.visualizer.setVisibility(View.GONE);
                }

                song.setBitrateIcon(holder.bitrateView);

                Glide.with(activity.getApplicationContext())
                        .load(AppUtils.getAlbumArtUri(song.albumId))
                        .placeholder(placeholder)
                        .error(placeholder)
                        .crossFade()
                        .into(holder.albumArtView);

                // A new listener is attached on every bind. It captures this bind's position, so
                // each row's popup acts on the position it was last bound at.
                setSongPopupListener(holder, position);
                break;
            case 1:
                Album album = (Album) this.items.get(position);
                holder.albumTitleView.setText(album.title);
                holder.albumArtistView.setText(album.artistName);

                holder.albumTitleView.setTextColor(primaryTextColor);
                holder.albumArtistView.setTextColor(secondaryTextColor);

                Glide.with(activity.getApplicationContext())
                        .load(AppUtils.getAlbumArtUri(album.id))
                        .placeholder(placeholder)
                        .error(placeholder)
                        .crossFade()
                        .into(holder.albumArtView);
                break;
            case 2:
                Artist artist = (Artist) this.items.get(position);
                holder.artistNameView.setText(artist.name);

                String albumString = AppUtils.formatPlural(activity, R.plurals.Nalbums, artist.albumCount);
                String songString = AppUtils.formatPlural(activity, R.plurals.Nsongs, artist.songCount);
                holder.songCountView.setText(AppUtils.combineCounts(activity, albumString, songString));

                holder.artistNameView.setTextColor(primaryTextColor);
                holder.songCountView.setTextColor(secondaryTextColor);

                // Artist rows hide the overflow button, so only song rows offer a popup.
                holder.popupMenuButton.setVisibility(View.GONE);

                ArtistCallback cb = new ArtistCallback() {
                    @Override
                    public void onArtistLoaded(LastfmArtist artist) {
                        // Guards against a missing artist result, a layout without artistImage and
                        // a row bound to another artist since the lookup began.
                        if (artist != null && holder.artistImageView != null && holder.getAdapterPosition() == position) {
                            // Takes the artwork entry at index 1, so the list must have at least
                            // two entries or get throws.
                            String imageUrl = artist.mArtwork.get(1).mUrl;

                            Glide.with(activity.getApplicationContext())
                                    .load(imageUrl)
                                    .placeholder(placeholder)
                                    .error(placeholder)
                                    .crossFade()
                                    .into(holder.artistImageView);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                };
                LastfmClient.getInstance(activity.getApplicationContext()).fetchArtist(new ArtistQuery(artist.name), cb);
                break;
            case 10:
                // For header rows the element itself is the text that is shown.
                holder.sectionHeaderView.setText((String) this.items.get(position));
                holder.sectionHeaderView.setTextColor(primaryTextColor);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewRecycled(SearchViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Uses the position captured at bind time, not getAdapterPosition. The range check only stops
     * an index past the end of the current list.
     */
    private void setSongPopupListener(SearchViewHolder holder, int position) {
        holder.popupMenuButton.setOnClickListener(view -> {
            if (position >= 0 && position < items.size()) {
                Song currSong = (Song) items.get(position);
                new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.PopupMenuCallback() {
                    @Override
                    public void onCreateMenu(MenuInflater inflater, Menu menu) {
                        inflater.inflate(R.menu.popup_song, menu);
                        // Turns on the song entries of the same popup_song menu that
                        // PlaylistAdapter inflates. That adapter makes only delete and rename
                        // visible.
                        menu.findItem(R.id.set_as_ringtone).setVisible(true);
                        menu.findItem(R.id.edit_tags).setVisible(true);
                        menu.findItem(R.id.song_info).setVisible(true);
                        menu.findItem(R.id.popup_song_share).setVisible(true);
                        menu.findItem(R.id.popup_song_goto_album).setVisible(true);
                        menu.findItem(R.id.popup_song_goto_artist).setVisible(true);
                        menu.findItem(R.id.popup_song_delete).setVisible(true);
                    }

                    @Override
                    public void onMenuItemSelected(MenuItem item) {
                        handleSongMenuItem(item, position);
                    }

                    @Override
                    public void onDismiss() {
                    }

                }).setTitle(currSong.title).show();

            }
        });
    }

    private void handleSongMenuItem(MenuItem item, int position) {
        if (position >= 0 && position < items.size()) {
            // Every queue action receives a one-element id array with this song's id.
            long[] songIds = new long[]{((Song) items.get(position)).id};
            Song currSong = (Song) items.get(position);

            switch (item.getItemId()) {
                case R.id.popup_song_play:
                    // Only play is moved to BackgroundExecutor. Play next and enqueue run on the
                    // calling thread.
                    BackgroundExecutor.execute(() -> MusicController.play(activity, songIds, 0, -1, AppUtils.SourceType.NA, false));
                    break;
                case R.id.popup_song_play_next:
                    MusicController.playNext(activity, songIds, -1, AppUtils.SourceType.NA);
                    break;
                case R.id.popup_song_delete:
                    long[] idsToDelete = new long[]{((Song) items.get(position)).id};
                    // Passes this adapter and the position together with the title and a
                    // one-element id array.
                    AppUtils.deleteSongs(activity, ((Song) items.get(position)).title, idsToDelete, this, position);
                    break;
                case R.id.popup_song_goto_album:
                    NavigationHelper.navigateToAlbum(activity, ((Song) items.get(position)).albumId);
                    break;
                case R.id.popup_song_goto_artist:
                    NavigationHelper.navigateToArtist(activity, ((Song) items.get(position)).artistId);
                    break;
                case R.id.popup_song_addto_queue:
                    MusicController.enqueue(activity, songIds, -1, AppUtils.SourceType.NA);
                    break;
                case R.id.popup_song_addto_playlist:
                    // This cast, and the FragmentActivity cast below, require the Activity given
                    // to the constructor to be an AppCompatActivity, or they throw
                    // ClassCastException.
                    AddToPlaylistDialog.newInstance((Song) items.get(position)).show(((AppCompatActivity) activity).getSupportFragmentManager(), "ADD_PLAYLIST");
                    break;
                case R.id.set_as_ringtone:
                    AppUtils.setAsRingtone((FragmentActivity) activity, (Song) items.get(position));
                    break;
                case R.id.song_info:
                    AppUtils.createSongInfoDialog(activity, currSong).show();
                    break;
                case R.id.popup_song_share:
                    AppUtils.shareSong(activity, ((Song) items.get(position)).id);
                    break;
                case R.id.edit_tags:
                    NavigationHelper.openSongTagEditor(activity, (Song) items.get(position));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The order of instanceof checks decides the type. Values 0, 1, 2 and 10 must match the cases
     * in onCreateViewHolder and onBindViewHolder. Anything else gives 3.
     */
    @Override
    public int getItemViewType(int position) {
        // The list is typed as raw, so the instanceof order decides the type. Song is tested
        // first.
        if (this.items.get(position) instanceof Song) {
            return 0;
        } else if (this.items.get(position) instanceof Album) {
            return 1;
        } else if (this.items.get(position) instanceof Artist) {
            return 2;
        } else if (this.items.get(position) instanceof String)
            return 10;
        else return 3;
    }

    public void setItems(List items) {
        // Stores the caller's list as is and sends no change notification.
        this.items = items;
    }

    /**
     * A view id that is missing from the inflated layout leaves its field null. Handles taps for
     * song, album and artist rows.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        MusicVisualizer visualizer;
        protected TextView titleView;
        protected TextView artistView;
        protected TextView songCountView;
        protected TextView albumTitleView;
        protected TextView artistNameView;
        protected TextView albumArtistView;
        protected ImageView albumArtView;
        protected ImageView artistImageView;
        protected ImageView popupMenuButton;
        protected ImageView bitrateView;
        protected TextView sectionHeaderView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.song_title);
            this.artistView = itemView.findViewById(R.id.song_artist);

            this.songCountView = itemView.findViewById(R.id.album_song_count);
            this.artistNameView = itemView.findViewById(R.id.artist_name);
            this.albumTitleView = itemView.findViewById(R.id.album_title);
            this.albumArtistView = itemView.findViewById(R.id.album_artist);
            this.albumArtView = itemView.findViewById(R.id.albumArt);

            this.artistImageView = itemView.findViewById(R.id.artistImage);

            // The artist line is coloured once here, because binding only sets its text. The null
            // check covers the layouts that have no song_artist view.
            if (this.artistView != null) {
                this.artistView.setTextColor(secondaryTextColor);
            }

            this.popupMenuButton = itemView.findViewById(R.id.popup_menu);
            if (this.popupMenuButton != null) {
                this.popupMenuButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            }

            bitrateView = itemView.findViewById(R.id.iv_bitrate);
            sectionHeaderView = itemView.findViewById(R.id.section_header);
            visualizer = itemView.findViewById(R.id.visualizer);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The holder's own view type matches getItemViewType for its element. Header and
                // type 3 rows ignore taps.
                switch (getItemViewType()) {
                    case 0:
                        long[] songIds = new long[]{((Song) items.get(getAdapterPosition())).id};
                        // Tapping the current song while it plays opens the now-playing screen
                        // instead of restarting it. If the current song is paused, tapping it
                        // plays it again through MusicController.play.
                        if (PlayerState.currentSongId == songIds[0] && PlayerState.playing) {
                            NavigationHelper.openNowPlaying(activity, false);
                        } else {
                            BackgroundExecutor.execute(() -> {
                                MusicController.play(activity, songIds, 0, -1, AppUtils.SourceType.NA, false);
                            });
                        }
                        break;
                    case 1:
                        NavigationHelper.navigateToAlbum(activity, ((Album) items.get(getAdapterPosition())).id);
                        break;
                    case 2:
                        NavigationHelper.navigateToArtist(activity, ((Artist) items.get(getAdapterPosition())).id);
                        break;
                    default:
                        break;
                }

            }

        }
    }

}
