/*
 * Tells DiffUtil how an old and a new album list differ, so an update can be dispatched as
 * inserts, removals, moves and changes instead of a full refresh. Rows match by id, and contents
 * by equals, checked against the shared PlayerState map.
 */
package power.musicplayer.audioplayer.mp3player.diff;

import android.support.v7.util.DiffUtil;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

public class AlbumDiffCallback extends DiffUtil.Callback {

    private List<Album> oldItems;
    private List<Album> newItems;

    /**
     * Note the argument order: the new list comes first and the old list second, the reverse of
     * the field order.
     */
    public AlbumDiffCallback(List<Album> newItems, List<Album> oldItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so DiffUtil never asks for positions in it.
        return oldItems != null ? oldItems.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newItems != null ? newItems.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).id == newItems.get(newItemPosition).id;
    }

    /**
     * An album whose id is a key in PlayerState.artChangeTimeById never counts as unchanged, even when
     * equals holds.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Album item1 = oldItems.get(oldItemPosition);
        Album item2 = newItems.get(newItemPosition);
        return item1.equals(item2) && !PlayerState.artChangeTimeById.containsKey(item1.id);
    }

}
