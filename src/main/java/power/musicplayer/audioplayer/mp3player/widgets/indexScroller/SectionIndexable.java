package power.musicplayer.audioplayer.mp3player.widgets.indexScroller;

/**
 * An adapter that splits its rows into sections for the index bar of
 * IndexFastScrollRecyclerView (the shape of android.widget.SectionIndexer).
 */
public interface SectionIndexable {
    /** The section labels in list order, or null when the list has no sections. */
    Object[] getSections();

    /** The adapter position of the first row of a section. */
    int getPositionForSection(int sectionIndex);

    int getSectionForPosition(int position);
}
