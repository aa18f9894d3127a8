/*
 * Checks that the launcher activity forwards its intent's action and extras to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and then finishes. It also checks that the home screen shows a drawer,
 * six tabs in a fixed order, and the songs of a two-song library once they have loaded.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.texts;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launcherHandsItsIntentToMainActivity() {
        // The action and album id 7 only need to arrive unchanged on the forwarded intent.
        Intent launch = new Intent("navigate_album").putExtra("album_id", 7L);
        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class, launch).setup().get();

        Intent forwarded = shadowOf(startUp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("navigate_album", forwarded.getAction());
        assertEquals(7L, forwarded.getLongExtra("album_id", 0));
        // CLEAR_TOP must be among the flags.
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(startUp.isFinishing());
    }

    @Test
    public void homeScreenShowsSixTabsOverTheLibrary() throws Exception {
        File music = folder.newFolder("music");
        TestMedia.song(music, "a.mp3", "Alpha", "Ann", "One", "Pop", 1, 2001, 5);
        TestMedia.song(music, "b.mp3", "Beta", "Ben", "Two", "Rock", 1, 2002, 5);
        TestMedia.addFolder(TestMedia.install(), music);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Songs tab loads the library on a thread of its own.
        SearchActivityTest.waitFor(() -> texts(main.findViewById(R.id.recyclerview), new ArrayList<>()).contains("Ben"));

        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a missing tab title into "null", so such a tab fails the list
        // comparison instead of throwing.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(Arrays.asList("Songs", "Playlists", "Folders", "Albums", "Artists", "Genres"), titles);
        RecyclerView songs = (RecyclerView) main.findViewById(R.id.recyclerview);
        assertNotNull(songs);
        // Each song row gives its title and then its artist.
        assertEquals(Arrays.asList("Alpha", "Ann", "Beta", "Ben"), texts(songs, new ArrayList<>()));
    }

}
