/*
 * Drives a song picker in which each row toggles a SongSelection's selected flag and a leading
 * header row selects or clears all of them. The header exists only when the list is non-empty, so
 * getSectionOffset is 1 then and each song row sits one position after its list index. Each click
 * updates the flags and a running selectedCount, redraws the affected rows, and then reports the
 * count to the listener.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.Glide;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.models.SongSelection;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.SectionItem;

public class SongSelectionAdapter extends SectionedAdapter<SongSelectionAdapter.SelectionViewHolder> {

    private List<SongSelection> selections;
    private FragmentActivity activity;
    private String themeKey;
    private OnSelectionChangedListener listener;
    private Drawable defaultArt;
    private Drawable uncheckedIcon;
    private int primaryTextColor;
    private int secondaryTextColor;
    private boolean allSelected = false;
    /**
     * Changed only by the click handler: the header sets it to the list size or 0, and each row
     * toggle moves it by one.
     */
    private int selectedCount = 0;

    public SongSelectionAdapter(FragmentActivity activity, List<SongSelection> selections, OnSelectionChangedListener listener) {
        this.selections = selections;
        this.activity = activity;
        themeKey = ThemeHelper.getThemeKey(activity);
        this.listener = listener;

        // The unchecked icon is tinted once and shared by all rows; the checked icon is set from
        // its resource on each bind.
        uncheckedIcon = ContextCompat.getDrawable(this.activity, R.drawable.ic_playlist_add_unchecked);
        uncheckedIcon.setColorFilter(Config.iconColor(this.activity, themeKey), PorterDuff.Mode.SRC_ATOP);
        defaultArt = ContextCompat.getDrawable(this.activity, AppUtils.getDefaultArtRes(this.activity, false));
        primaryTextColor = Config.textColorPrimary(this.activity, themeKey);
        secondaryTextColor = Config.textColorSecondary(this.activity, themeKey);
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any non-zero view type gets the select-all header layout.
        int res = viewType != 0 ? R.layout.header_item_song_selection_all : R.layout.item_song_selection;

        View view = LayoutInflater.from(parent.getContext()).inflate(res, null);
        return new SelectionViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final SelectionViewHolder holder, int position) {
        if (position != 0) {
            // Row position p shows selections[p - 1], because position 0 is the header.
            SongSelection selection = selections.get(position - 1);

            holder.title.setText(selection.title);
            holder.artist.setText(selection.artist);

            Glide.with(activity.getApplicationContext()).load(AppUtils.getAlbumArtUri(selection.albumId))
                    .placeholder(defaultArt).error(defaultArt).centerCrop().crossFade()
                    .into(holder.albumArt);

            selection.setBitrateIcon(holder.bitrateIcon);

            if (selection.selected)
                holder.selectionIcon.setImageResource(R.drawable.ic_playlist_add_checked);
            else
                holder.selectionIcon.setImageDrawable(uncheckedIcon);

        } else {
            // The header icon follows allSelected, which only a header click changes.
            if (allSelected)
                holder.selectionIcon.setImageResource(R.drawable.ic_playlist_add_checked);
            else
                holder.selectionIcon.setImageDrawable(uncheckedIcon);
        }
    }

    @Override
    public int getItemCount() {
        int count = selections != null ? selections.size() : 0;

        // A header row is added only when there is at least one selection. Example: 4 selections
        // give 5 rows, and 0 selections give 0 rows.
        if (count != 0)
            count++;

        return count;
    }

    @Override
    protected int getSectionOffset() {
        // getItemCount is non-zero only when the header exists, so this returns 1 exactly then.
        if (getItemCount() > 0)
            return 1;

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks the header. onCreateViewHolder treats every non-zero type the same way.
        if (position == 0)
            return -1;

        return 0;
    }

    @Override
    protected List<? extends SectionItem> getItems() {
        return selections;
    }

    public interface OnSelectionChangedListener {
        void onSelectionCountChanged(int count);
    }

    public class SelectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected ImageView selectionIcon;
        protected ImageView bitrateIcon;

        public SelectionViewHolder(View view, int viewType) {
            super(view);

            title = view.findViewById(R.id.song_title);
            artist = view.findViewById(R.id.song_artist);
            albumArt = view.findViewById(R.id.albumArt);
            selectionIcon = view.findViewById(R.id.iv_selection);
            bitrateIcon = view.findViewById(R.id.iv_bitrate);

            title.setTextColor(primaryTextColor);
            // The artist colour is set only for song rows.
            if (viewType == 0)
                artist.setTextColor(secondaryTextColor);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                // A header click gives index -1, because the header sits at position 0 and the
                // offset is 1.
                int index = getAdapterPosition() - getSectionOffset();

                if (index < 0) {
                    //If we have a select all header, handle selecting/unselecting all
                    allSelected = !allSelected;
                    for (SongSelection selection : selections)
                        selection.selected = allSelected;

                    if (allSelected)
                        selectedCount = selections.size();
                    else
                        selectedCount = 0;

                    // Every flag may have changed, so the whole list is redrawn, header icon
                    // included.
                    notifyDataSetChanged();
                } else {
                    SongSelection selection = selections.get(index);
                    selection.selected = !selection.selected;

                    // Only this row is redrawn; the header icon and allSelected keep their state.
                    notifyItemChanged(getAdapterPosition());

                    if (selection.selected)
                        selectedCount++;
                    else
                        selectedCount--;
                }

                // The listener receives the new total after every click, whether on the header or
                // on a row.
                listener.onSelectionCountChanged(selectedCount);
            }
        }
    }
}
