package power.musicplayer.audioplayer.mp3player.diff;

import android.support.v7.util.DiffUtil;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

public class AlbumDiffCallback extends DiffUtil.Callback {

    private List<Album> newItems;
    private List<Album> oldItems;

    public AlbumDiffCallback(List<Album> oldItems, List<Album> newItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        return newItems != null ? newItems.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return oldItems != null ? oldItems.size() : 0;
    }

    /**
     * Index i reads the new list and i2 the old one, the reverse of the constructor's argument
     * order.
     */
    @Override
    public boolean areItemsTheSame(int i, int i2) {
        return newItems.get(i).id == oldItems.get(i2).id;
    }

    /**
     * An album whose id is a key in PlayerState.positionById never counts as unchanged, even when
     * equals holds.
     */
    @Override
    public boolean areContentsTheSame(int i, int i2) {
        Album item1 = newItems.get(i);
        Album item2 = oldItems.get(i2);
        return item1.equals(item2) && !PlayerState.positionById.containsKey(item1.id);
    }

}
