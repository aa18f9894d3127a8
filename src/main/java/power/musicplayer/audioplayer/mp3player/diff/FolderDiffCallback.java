package power.musicplayer.audioplayer.mp3player.diff;

import java.util.List;

import power.musicplayer.audioplayer.mp3player.models.Album2;

public class FolderDiffCallback extends android.support.v7.e.b_2.a_2 {

    private List<Album2> newItems;
    private List<Album2> oldItems;

    public FolderDiffCallback(List<Album2> oldItems, List<Album2> newItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int a() {
        // A null list counts as empty.
        return newItems != null ? newItems.size() : 0;
    }

    @Override
    public int b() {
        return oldItems != null ? oldItems.size() : 0;
    }

    /**
     * Index i reads the new list and i2 the old one, opposite to the constructor's argument order.
     */
    @Override
    public boolean a(int i, int i2) {
        return newItems.get(i).id == oldItems.get(i2).id;
    }

    /**
     * Content sameness rests wholly on Album2.equals.
     */
    @Override
    public boolean b(int i, int i2) {
        Album2 item = newItems.get(i);
        Album2 item2 = oldItems.get(i2);
        return item.equals(item2);
    }

}
