/*
 * Compares an old and a new playlist list for DiffUtil, matching rows by id with == and treating a
 * matched row as unchanged only when Playlist.equals holds.
 */
package power.musicplayer.audioplayer.mp3player.diff;

import android.support.v7.util.DiffUtil;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.models.Playlist;

public class PlaylistDiffCallback extends DiffUtil.Callback {

    private List<Playlist> oldItems;
    private List<Playlist> newItems;

    /**
     * Takes the new list first and the old list second, the reverse of the field order.
     */
    public PlaylistDiffCallback(List<Playlist> newItems, List<Playlist> oldItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems != null ? oldItems.size() : 0;
    }

    @Override
    public int getNewListSize() {
        // A null new list reports size 0, so an update to null shows as every old row removed.
        return newItems != null ? newItems.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).id == newItems.get(newItemPosition).id;
    }

    /**
     * Content sameness rests wholly on Playlist.equals here.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Playlist item = oldItems.get(oldItemPosition);
        Playlist item2 = newItems.get(newItemPosition);
        return item.equals(item2);
    }

}
