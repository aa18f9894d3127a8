package power.musicplayer.audioplayer.mp3player.provider;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SearchHistory history = SearchHistory.getInstance();

    @Test
    public void searchesAreKeptNewestFirst() {
        history.addQuery(context, "rain");
        history.addQuery(context, " bells ");
        history.addQuery(context, "  ");
        history.addQuery(context, "rain");

        assertEquals(Arrays.asList("rain", "bells"), history.getRecentSearches(context));
    }

    @Test
    public void onlyTheNewestSearchesAreKept() {
        for (int i = 0; i <= SearchHistory.MAX_ENTRIES; i++) {
            history.addQuery(context, "q" + i);
        }
        assertEquals(SearchHistory.MAX_ENTRIES, history.getRecentSearches(context).size());
        assertEquals("q" + SearchHistory.MAX_ENTRIES, history.getRecentSearches(context).get(0));
        assertEquals("q1", history.getRecentSearches(context).get(SearchHistory.MAX_ENTRIES - 1));
    }
}
