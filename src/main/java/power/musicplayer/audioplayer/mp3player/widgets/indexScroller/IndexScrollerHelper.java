package power.musicplayer.audioplayer.mp3player.widgets.indexScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the index-bar sections of a list: one section per run of rows whose index keys start
 * with the same letter.
 */
public class IndexScrollerHelper {

    private static final Comparator<SectionItem> INDEX_ORDER = (a, b) -> {
        int bySection = sectionOf(a.getIndexKey()).compareTo(sectionOf(b.getIndexKey()));
        return bySection != 0 ? bySection
                : String.CASE_INSENSITIVE_ORDER.compare(a.getIndexKey(), b.getIndexKey());
    };

    /**
     * Returns the section letters of the items in list order, a new section each time the letter
     * changes, and writes each section's first position plus offset (the rows before the items)
     * to sectionPositions.
     */
    public static Object[] buildSections(List<? extends SectionItem> items,
                                         ArrayList<Integer> sectionPositions, int offset) {
        sectionPositions.clear();
        ArrayList<String> sections = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                String section = sectionOf(items.get(i).getIndexKey());
                if (sections.isEmpty() || !section.equals(sections.get(sections.size() - 1))) {
                    sections.add(section);
                    sectionPositions.add(i + offset);
                }
            }
        }
        return sections.toArray();
    }

    /**
     * Called with a freshly loaded list before it reaches its adapter. Sections are built from the
     * adapter's own list whenever the index bar asks, so nothing is kept here beforehand.
     */
    public static void updateSections(List<? extends SectionItem> items) {
    }

    /** Sorts by section letter, then by index key ignoring case, so each letter forms one run. */
    public static void sortForIndex(List<? extends SectionItem> items) {
        Collections.sort(items, INDEX_ORDER);
    }

    /** The upper-cased first letter of the key, or "#" when it does not start with a letter. */
    static String sectionOf(String key) {
        if (key.isEmpty() || !Character.isLetter(key.charAt(0))) {
            return "#";
        }
        return String.valueOf(Character.toUpperCase(key.charAt(0)));
    }
}
