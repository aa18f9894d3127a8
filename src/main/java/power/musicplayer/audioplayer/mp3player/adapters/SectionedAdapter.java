package power.musicplayer.audioplayer.mp3player.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.IndexScrollerHelper;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.SectionItem;
import power.musicplayer.audioplayer.mp3player.widgets.indexScroller.SectionIndexable;

/**
 * A RecyclerView adapter that uses section index. Items must implement the SectionItem
 * interface to make it work with the section indexer.
 */
public abstract class SectionedAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> implements SectionIndexable {
    /**
     * Sectioning is on by default. When it is off, getSections returns null.
     */
    private boolean sectionsEnabled = true;
    private ArrayList<Integer> sectionPositions = new ArrayList<>();

    public void setSectionsEnabled(boolean sectionsEnabled) {
        this.sectionsEnabled = sectionsEnabled;
    }

    public boolean isSectionsEnabled() {
        return sectionsEnabled;
    }

    @Override
    public Object[] getSections() {
        if (isSectionsEnabled()) {
            // sectionPositions is handed to the helper here, and getPositionForSection reads it
            // back. Its lookup therefore reflects the last call to getSections.
            Object[] sections = IndexScrollerHelper.buildSections(getItems(), sectionPositions,
                    getSectionOffset());

            onSectionsChanged();

            return sections;
        }
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An out-of-range section index gives -1 instead of throwing.
        if (sectionIndex >= 0 && sectionIndex < sectionPositions.size()) {
            return sectionPositions.get(sectionIndex);
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0.
        return 0;
    }

    /**
     * The offset is passed to the section builder and defaults to 0.
     */
    protected int getSectionOffset() {
        return 0;
    }

    /**
     * Called when sections have been changed and position of sections updated.
     */
    protected void onSectionsChanged() {
        // Override this to handle section changes.
    }

    protected abstract List<? extends SectionItem> getItems();
}
