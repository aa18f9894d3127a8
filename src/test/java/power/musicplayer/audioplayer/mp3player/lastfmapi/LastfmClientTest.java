/*
 * Runs LastfmClient against a local LastfmStandIn server that serves pictures from a temporary
 * folder. Before each test the server starts on that folder and its base URL goes under
 * LastfmClient.BASE_URL_KEY in default preferences; after each test it stops. fetch starts an
 * artist lookup and pumps the main looper until a callback fires or ten seconds pass, and both
 * callbacks assert they run on the main thread.
 */
package power.musicplayer.audioplayer.mp3player.lastfmapi;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import fm.last.LastfmStandIn;
import power.musicplayer.audioplayer.mp3player.lastfmapi.callbacks.ArtistCallback;
import power.musicplayer.audioplayer.mp3player.lastfmapi.models.ArtistQuery;
import power.musicplayer.audioplayer.mp3player.lastfmapi.models.LastfmArtist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LastfmClientTest {

    /**
     * Written as the artist's picture file; the download is compared against these bytes one for
     * one.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final LastfmStandIn standIn = new LastfmStandIn();
    private LastfmArtist loaded;
    private boolean failed;

    @Before
    public void startStandIn() throws Exception {
        Files.write(new File(folder.getRoot(), "Pink Floyd.png").toPath(), PICTURE);
        // commit writes synchronously, so the key is stored before fetch creates the client.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(LastfmClient.BASE_URL_KEY, standIn.start(folder.getRoot())).commit();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    @Test
    public void knownArtistGivesItsMediumPicture() throws Exception {
        // The lowercase query must still find the artist whose picture is Pink Floyd.png.
        fetch("pink floyd");
        // The entry at index 1 is the one whose URL must end in the medium path.
        String url = loaded.mArtwork.get(1).mUrl;
        assertTrue(url, url.endsWith("/medium/Pink%20Floyd.png"));
        // Reads the body one byte at a time until read returns -1, then compares it with PICTURE.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) bytes.write(b);
            assertArrayEquals(PICTURE, bytes.toByteArray());
        }
    }

    @Test
    public void unknownArtistFails() throws Exception {
        fetch("Nobody Known");
        assertTrue(failed);
        // A failed lookup must leave loaded unset.
        assertNull(loaded);
    }

    private void fetch(String artist) throws InterruptedException {
        LastfmClient.getInstance(RuntimeEnvironment.getApplication()).fetchArtist(new ArtistQuery(artist), new ArtistCallback() {
            @Override
            public void onArtistLoaded(LastfmArtist artist) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                loaded = artist;
            }

            @Override
            public void onFailure() {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                failed = true;
            }
        });
        // The lookup finishes off the main thread, so this waits up to ten seconds of wall time,
        // idling the looper so the posted callback can run.
        long end = System.currentTimeMillis() + 10000;
        while (loaded == null && !failed && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
