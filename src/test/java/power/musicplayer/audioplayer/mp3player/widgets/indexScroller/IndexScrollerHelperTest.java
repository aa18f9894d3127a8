/*
 * Checks that a SectionedAdapter builds its section index from item keys. It runs under
 * Robolectric so the Android RecyclerView classes load on the JVM.
 */
package power.musicplayer.audioplayer.mp3player.widgets.indexScroller;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.adapters.SectionedAdapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IndexScrollerHelperTest {

    @Test
    public void sectionsStartWhereTheLetterChangesAfterTheHeaderRows() {
        List<SectionItem> items = new ArrayList<>();
        // Two keys start with digits and two letter keys differ only in case, so the test expects
        // both digit keys under "#" and "apple" and "Avocado" under a single "A".
        for (String key : new String[]{"3 Doors", "99", "apple", "Avocado", "banana", "cherry"}) {
            items.add(() -> key);
        }
        SectionedAdapter<RecyclerView.ViewHolder> adapter = new SectionedAdapter<RecyclerView.ViewHolder>() {
            @Override
            protected int getSectionOffset() {
                // One header row comes before the items, so each item's adapter position is its
                // list index plus 1.
                return 1;
            }

            @Override
            protected List<? extends SectionItem> getItems() {
                return items;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Counts the header row as well as the six items.
                return items.size() + 1;
            }
        };

        assertArrayEquals(new Object[]{"#", "A", "B", "C"}, adapter.getSections());
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            positions.add(adapter.getPositionForSection(i));
        }
        // Each section starts at its first key: "3 Doors" at index 0 gives 1, "apple" at 2 gives
        // 3, "banana" at 4 gives 5, "cherry" at 5 gives 6.
        assertEquals(Arrays.asList(1, 3, 5, 6), positions);
    }
}
