/*
 * Compares an old and a new song list for DiffUtil. Rows match by song id, while content sameness
 * also needs the song's album id to be absent from the shared PlayerState.artChangeTimeById map,
 * so songs of a listed album are reported as changed even when equals holds.
 */
package power.musicplayer.audioplayer.mp3player.diff;

import android.support.v7.util.DiffUtil;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

public class SongDiffCallback extends DiffUtil.Callback {

    private List<Song> oldItems;
    private List<Song> newItems;

    /**
     * New list first, old list second.
     */
    public SongDiffCallback(List<Song> newItems, List<Song> oldItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems != null ? oldItems.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newItems != null ? newItems.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the song id alone, so rows with equal ids count as the same item even when
        // they sit at different positions.
        return oldItems.get(oldItemPosition).id == newItems.get(newItemPosition).id;
    }

    /**
     * A song whose albumId is a key in PlayerState.artChangeTimeById never counts as unchanged, even
     * when equals holds.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Song item = oldItems.get(oldItemPosition);
        Song item2 = newItems.get(newItemPosition);
        return item.equals(item2) && !PlayerState.artChangeTimeById.containsKey(item.albumId) ;
    }

}
