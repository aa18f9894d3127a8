/*
 * Connects a FolderSelectionViewHolder to its row views. The constructor finds each of the four
 * views by id, checks its type and stores it in the holder's field, and unbind clears those fields
 * again. Unbind may be called only once per binding.
 */
package power.musicplayer.audioplayer.mp3player.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import power.musicplayer.audioplayer.mp3player.R;

public class ScanFoldersAdapter$FolderSelectionViewHolder_ViewBinding implements Unbinder {

    private ScanFoldersAdapter.FolderSelectionViewHolder holder;

    public ScanFoldersAdapter$FolderSelectionViewHolder_ViewBinding(ScanFoldersAdapter.FolderSelectionViewHolder holder, View view) {
        this.holder = holder;
        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted field name goes into that error message.
        holder.checkImageView = Utils.findRequiredViewAsType(view, R.id.iv_selection, "field 'checkImageView'", ImageView.class);
        holder.folderNameTextView = Utils.findRequiredViewAsType(view, R.id.folder_name, "field 'folderNameTextView'", TextView.class);
        holder.folderPathTextView = Utils.findRequiredViewAsType(view, R.id.folder_path, "field 'folderPathTextView'", TextView.class);
        holder.songsCount = Utils.findRequiredViewAsType(view, R.id.songs_count, "field 'songsCount'", TextView.class);
    }

    @Override
    public void unbind() {
        ScanFoldersAdapter.FolderSelectionViewHolder holder = this.holder;
        // A second unbind finds the holder already null and throws.
        if (holder == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        holder.checkImageView = null;
        holder.folderNameTextView = null;
        holder.folderPathTextView = null;
        holder.songsCount = null;

    }
}
