/*
 * Shows a list of music folders, each with a check mark, for choosing which folders to scan.
 * setFolders loads the folders and marks all of them selected. Each tap on a row adds or removes
 * that row's path in selectedPaths, redraws its mark and calls the listener. The owner reads the
 * result through getSelectedPaths and getUnselectedPaths, and can change it with selectAll or
 * removeSelected.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.appthemeengine.Config;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.models.folder.FolderItem;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

public class ScanFoldersAdapter extends RecyclerView.Adapter<ScanFoldersAdapter.FolderSelectionViewHolder> {

    private final List<FolderItem> folders = new ArrayList<>();
    /**
     * Selection is kept by path, not by position. Because it is a list, a path can appear more
     * than once.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private final int nameColor;
    private final int pathColor;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    private FolderSelectionListener listener;

    public ScanFoldersAdapter(Drawable checkedDrawable, Drawable uncheckedDrawable, FolderSelectionListener listener) {
        this.listener = listener;
        this.checkedDrawable = checkedDrawable;
        this.uncheckedDrawable = uncheckedDrawable;

        // Colors come from the application context's theme and are fixed at construction.
        final Context appContext = AppContext.getInstance().getContext();
        String themeKey = ThemeHelper.getThemeKey(appContext);
        nameColor = Config.textColorPrimary(appContext, themeKey);
        pathColor = Config.textColorSecondary(appContext, themeKey);
    }

    @Override
    public FolderSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_selection, parent, false);
        return new FolderSelectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderSelectionViewHolder holder, int position) {
        FolderItem folderItem = this.folders.get(position);
        holder.bind(folderItem);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public ArrayList<String> getSelectedPaths() {
        // Returns the adapter's own list, so changes made by the caller show up in the marks after
        // the next rebind.
        return selectedPaths;
    }

    /**
     * Keeps the folder order; for example, folders A, B and C with only B selected give [A, C].
     * Each check is a linear search of selectedPaths.
     */
    public List<String> getUnselectedPaths() {
        List<String> unselectedPaths = new ArrayList<>();
        for (FolderItem folder : folders) {
            if (!selectedPaths.contains(folder.path)) unselectedPaths.add(folder.path);
        }
        return unselectedPaths;
    }


    public void selectAll(boolean selected) {
        // Clearing first means selectAll(true) does not stack on top of earlier selections.
        selectedPaths.clear();
        if (selected) {
            for (FolderItem folder : folders) {
                selectedPaths.add(folder.path);
            }
        }
        // Rebinding every row refreshes both the icon and the click listener, which depends on the
        // selection state.
        notifyItemRangeChanged(0, folders.size());
    }

    public void setFolders(List<FolderItem> folders) {
        // Replacing the folders also drops the old selection; every new folder then starts
        // selected.
        if (!this.folders.isEmpty()) {
            this.folders.clear();
            selectedPaths.clear();
        }

        this.folders.addAll(folders);

        // mapIndexed ignores the index, so the result is just the folder paths in order.
        List<String> pathList = Stream.of(folders)
                .mapIndexed((i, folder) -> folder.path)
                .toList();
        selectedPaths.addAll(pathList);

        notifyDataSetChanged();
    }

    public void removeSelected(List<String> paths) {
        // removeAll drops every copy of each given path.
        selectedPaths.removeAll(paths);
        notifyItemRangeChanged(0, folders.size());
    }

    class FolderSelectionViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_selection)
        ImageView checkImageView;
        @BindView(R.id.folder_name)
        TextView folderNameTextView;
        @BindView(R.id.folder_path)
        TextView folderPathTextView;
        @BindView(R.id.songs_count)
        TextView songsCount;

        public FolderSelectionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            folderNameTextView.setTextColor(nameColor);
            folderPathTextView.setTextColor(pathColor);
        }

        public void bind(FolderItem folderItem) {
            folderNameTextView.setText(folderItem.name);
            folderPathTextView.setText(folderItem.path);
            // Concatenation makes a String, so setText(CharSequence) is called; an int on its own
            // would select setText(int), which treats the value as a resource id.
            songsCount.setText("" + folderItem.songCount);
            updateCheckState(folderItem);
        }

        /**
         * The click listener is chosen from the current state, so after each toggle this method
         * calls itself to swap both the icon and the listener without a full rebind.
         */
        private void updateCheckState(FolderItem folderItem) {
            if (selectedPaths.contains(folderItem.path)) {
                checkImageView.setImageDrawable(checkedDrawable);
                itemView.setOnClickListener(v -> {
                    // remove drops only the first copy if the path is listed twice.
                    selectedPaths.remove(folderItem.path);
                    updateCheckState(folderItem);
                    // The listener is optional, and it runs after selectedPaths has changed, so it
                    // reads the new selection.
                    if (listener != null) listener.onSelectionChanged();
                });

            } else {
                checkImageView.setImageDrawable(uncheckedDrawable);
                itemView.setOnClickListener(v -> {
                    selectedPaths.add(folderItem.path);
                    updateCheckState(folderItem);
                    if (listener != null) listener.onSelectionChanged();
                });
            }
        }
    }

    public interface FolderSelectionListener {
        void onSelectionChanged();
    }
}
