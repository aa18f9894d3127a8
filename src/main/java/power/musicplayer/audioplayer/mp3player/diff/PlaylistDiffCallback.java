package power.musicplayer.audioplayer.mp3player.diff;

import android.support.v7.util.DiffUtil;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.models.Playlist;

public class PlaylistDiffCallback extends DiffUtil.Callback {

    private List<Playlist> newItems;
    private List<Playlist> oldItems;

    public PlaylistDiffCallback(List<Playlist> oldItems, List<Playlist> newItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty.
        return newItems != null ? newItems.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return oldItems != null ? oldItems.size() : 0;
    }

    /**
     * Index i reads the new list and i2 the old one, opposite to the constructor's argument order.
     */
    @Override
    public boolean areItemsTheSame(int i, int i2) {
        return newItems.get(i).id == oldItems.get(i2).id;
    }

    /**
     * Content sameness rests wholly on Playlist.equals here.
     */
    @Override
    public boolean areContentsTheSame(int i, int i2) {
        Playlist item = newItems.get(i);
        Playlist item2 = oldItems.get(i2);
        return item.equals(item2);
    }

}
