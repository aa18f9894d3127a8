/*
 * Drives the search screen end to end under Robolectric, with a two-song library on disk and the
 * Last.fm client pointed at a local folder of artist pictures. The test types queries into the box
 * and checks the grouped results, the artist picture fading in, the saved search history, what
 * tapping each kind of row starts, and clearing the box. waitFor is the polling helper that the
 * other activity tests import, because search and library loading both finish later on other
 * threads.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.database.DatabaseUtils;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import fm.last.LastfmStandIn;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.lastfmapi.LastfmClient;
import power.musicplayer.audioplayer.mp3player.provider.AppDatabase;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.texts;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started inside the test and stopped in stop after every test, so nothing it started outlives
     * a test.
     */
    private final LastfmStandIn lastfm = new LastfmStandIn();

    @After
    public void stop() {
        lastfm.stop();
    }

    @Test
    public void typingFindsSongsAlbumsAndArtistsThatPlayAndOpen() throws Exception {
        File pictures = folder.newFolder("pictures");
        // The picture is named after the artist of b.mp3, so the artist row for Rosa has a picture
        // to load.
        Files.copy(new File("src/main/res/drawable/ic_search.png").toPath(), new File(pictures, "Rosa.png").toPath());
        // commit writes synchronously, so the base URL returned by lastfm.start is stored before
        // the search screen is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(LastfmClient.BASE_URL_KEY, lastfm.start(pictures)).commit();
        File music = folder.newFolder("music");
        // "Rock On", Rosa and "Brown Road" all contain "ro", so the query "RO" below matches one
        // song, one album and one artist despite the case difference.
        TestMedia.song(music, "a.mp3", "Rock On", "Ann", "Blue", "Pop", 1, 2001, 5);
        TestMedia.song(music, "b.mp3", "Quiet", "Rosa", "Brown Road", "Pop", 1, 2002, 5);
        TestMedia.addFolder(TestMedia.install(), music);
        // Creates the music service so that tapping a song row can reach playback, which the test
        // checks through PlayerState.
        Robolectric.buildService(MusicService.class).create();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = (EditText) search.findViewById(R.id.et_search_box);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerview);

        box.setText("RO");
        // Six children means three group headers plus one row each; texts collects every row's
        // texts in order, so the song row yields title and artist, the album row album and artist,
        // and the artist row name and counts.
        waitFor(() -> list.getChildCount() == 6);
        assertEquals(Arrays.asList("Songs", "Rock On", "Ann", "Albums", "Brown Road", "Rosa", "Artists", "Rosa",
                "1 album | 1 song"), texts(list, new ArrayList<>()));
        // The picture Last.fm gives for the artist fades in over the placeholder.
        ImageView picture = (ImageView) list.getChildAt(5).findViewById(R.id.artistImage);
        // The load counts as done only when the view holds a TransitionDrawable whose second
        // layer, the incoming picture, is a GlideDrawable.
        waitFor(() -> picture.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) picture.getDrawable()).getDrawable(1) instanceof GlideDrawable);

        // The search action stores the typed query; the SQL reads the query column of the first
        // search_history row.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("RO", DatabaseUtils.stringForQuery(new AppDatabase(search).getReadableDatabase(),
                "SELECT query FROM search_history", null));

        // Child indices follow the list checked above: 0 Songs header, 1 "Rock On", 2 Albums
        // header, 3 "Brown Road", 4 Artists header, 5 Rosa.
        list.getChildAt(3).performClick();
        assertEquals("navigate_album", shadowOf(search).getNextStartedActivity().getAction());
        list.getChildAt(5).performClick();
        assertEquals("navigate_artist", shadowOf(search).getNextStartedActivity().getAction());
        list.getChildAt(1).performClick();
        waitFor(() -> PlayerState.currentSong != null && PlayerState.currentSong.title.equals("Rock On"));

        box.setText("zz");
        // A query matching nothing leaves a single placeholder row rather than an empty list.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Collections.singletonList("Nothing found"), texts(list, new ArrayList<>()));
        // The search icon clears the box, and an empty query leaves no rows at all.
        search.findViewById(R.id.iv_search_icon).performClick();
        assertEquals("", box.getText().toString());
        waitFor(() -> list.getChildCount() == 0);
    }

    /**
     * Lets the main looper and the background threads run until the condition holds: the search
     * waits 200 ms of real time for typing to pause, and loads off the main thread.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 20 s deadline turns a condition that never holds into a "timed out" failure instead of
        // an endless loop; each pass runs the main looper's queued work, then sleeps 10 ms so
        // background threads and the real-time typing delay can move on.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
