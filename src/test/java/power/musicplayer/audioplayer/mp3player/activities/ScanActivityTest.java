/*
 * Robolectric tests of the scan screen, its folder chooser and the MediaScanner behind them. setUp
 * puts one song in a library folder and writes a second one beside it afterwards, and writes a
 * 70-second and a 10-second song into a new folder on external storage. holdScanAt blocks the scan
 * inside a media-store change callback until the test releases it, so progress can be read
 * mid-scan. waitUntil polls while draining the main looper, since the scan runs off the main
 * thread and posts its updates back. The tests cover progress and the final count, choosing and
 * excluding folders, a scan with nothing to scan, leaving mid-scan, and the scanner's size and
 * length filters.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.adapters.ScanFoldersAdapter;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.scan.MediaScanner;
import power.musicplayer.audioplayer.mp3player.testing.TestMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.tap;

/**
 * A fixed 360x720 dp screen gives every test the same layout for the views it taps.
 */
@Config(qualifiers = "w360dp-h720dp")
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MediaProvider provider;
    private File known;
    private File fresh;

    /** A library folder with a song and a new one beside it, and a new folder on the storage with a song and a short one. */
    @Before
    public void setUp() throws Exception {
        provider = TestMedia.install();
        known = tmp.newFolder("known");
        TestMedia.song(known, "one.mp3", "One", "Ann", "A", "Pop", 1, 2001, 70);
        // Only one.mp3 exists when the folder is added; two.mp3 is written afterwards, so it is on
        // disk but not yet in the library.
        TestMedia.addFolder(provider, known);
        TestMedia.song(known, "two.mp3", "Two", "Ann", "A", "Pop", 2, 2001, 70);
        // This folder is on external storage but not in the library, so a scan has to find it on
        // its own.
        fresh = new File(Environment.getExternalStorageDirectory(), "Music/New");
        TestMedia.song(fresh, "three.mp3", "Three", "Bob", "B", "Rock", 1, 2002, 70);
        TestMedia.song(fresh, "short.mp3", "Short", "Bob", "B", "Rock", 2, 2002, 10);
    }

    /**
     * Polls up to 2000 times with 10 ms sleeps, about 20 s, draining the main looper each round so
     * posted UI updates land; the final assertion fails the test on timeout.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> library() {
        List<String> titles = new ArrayList<>();
        // blockingFirst takes the repository's first emitted song list, so the titles reflect the
        // library at the time of the call.
        for (Song song : MusicRepository.getInstance().getSongs().blockingFirst()) titles.add(song.title);
        return titles;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * reached opens when the scan hits the held file, and release lets that file go; JUnit makes a
     * new test object for each test, so these latches start closed every time.
     */
    private final CountDownLatch reached = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);

    /** Holds the scan at the n-th file it hands to the media library, until released. */
    private void holdScanAt(Activity activity, int n) {
        // A one-element array, because the anonymous observer cannot change a local int.
        int[] count = {0};
        // With no handler, onChange runs on the thread that reports the change, so waiting inside
        // it stalls the scan itself.
        activity.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // Changes before and after the n-th pass through at once; only the n-th one waits.
                if (++count[0] != n) return;
                reached.countDown();
                try {
                    // The wait is capped at 5 s, so a test that never releases does not hang the
                    // scan forever.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    @Test
    public void scanningShowsProgressThenTheCountAndNewFilesJoinTheLibrary() throws Exception {
        Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Holding at the second insert leaves one of the library folder's two songs done and the
        // next one in progress.
        holdScanAt(scan, 2);
        tap(scan.getWindow().getDecorView(), "Scan");
        // The library folder comes first: one of its two songs is done, the other is being scanned.
        waitUntil(() -> reached.getCount() == 0 && text(scan, R.id.scan_progress).equals("25%"));
        // While held, the status line names the file being scanned inside the library folder.
        assertTrue(text(scan, R.id.scan_progress_textview).startsWith(known.getPath() + "/"));
        release.countDown();
        // Ignored by default: the song under a minute (and 100 KB).
        waitUntil(() -> text(scan, R.id.scan_progress_textview).equals("3 songs found"));
        assertEquals("Done", text(scan, R.id.scan_button));
        // One and Two from the library folder and Three from the new one make the three songs;
        // Short is left out.
        assertEquals(Arrays.asList("One", "Three", "Two"), library());
    }

    @Test
    public void theChosenFoldersAreScannedAndTheUncheckedOnesStayExcluded() throws Exception {
        Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        tap(scan.getWindow().getDecorView(), "Choose folders");
        // The chooser is started for a result, so it is built from that same intent and its result
        // is fed back below.
        ShadowActivity.IntentForResult asked = shadowOf(scan).getNextStartedActivityForResult();
        Activity chooser = Robolectric.buildActivity(ScanFoldersActivity.class, asked.intent).setup().get();
        ScanFoldersAdapter folders = (ScanFoldersAdapter) ((RecyclerView) chooser.findViewById(R.id.folder_recycler_view)).getAdapter();
        // select_all shows only once the folder list has loaded, and at first both folders are
        // selected.
        waitUntil(() -> chooser.findViewById(R.id.select_all).isShown());
        assertEquals(new HashSet<>(Arrays.asList(fresh.getPath(), known.getPath())), new HashSet<>(folders.getSelectedPaths()));
        // Each row spans the list, as its layout asks.
        RecyclerView list = (RecyclerView) chooser.findViewById(R.id.folder_recycler_view);
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());

        // Select all toggles: the first tap clears both folders, the second selects both again,
        // and tapping "known" then unchecks it alone.
        tap(chooser.getWindow().getDecorView(), "Select all");
        assertEquals(0, folders.getSelectedPaths().size());
        tap(chooser.getWindow().getDecorView(), "Select all");
        tap(chooser.getWindow().getDecorView(), "known");
        tap(chooser.getWindow().getDecorView(), "OK");
        assertTrue(chooser.isFinishing());
        Intent chosen = shadowOf(chooser).getResultIntent();
        // The result lists only the checked folder, fresh.
        assertEquals(Collections.singletonList(fresh.getPath()), chosen.getStringArrayListExtra("ScanFolders"));

        shadowOf(scan).receiveResult(asked.intent, Activity.RESULT_OK, chosen);
        tap(scan.getWindow().getDecorView(), "Scan");
        // Only Three is scanned (Short is too short), and the unchecked library folder joins the
        // excluded folders, so One leaves the library.
        waitUntil(() -> text(scan, R.id.scan_progress_textview).equals("1 songs found")
                && MusicRepository.getInstance().getExcludedFolders().blockingFirst().size() == 1);
        assertEquals(Collections.singletonList("Three"), library());

        // A chooser opened without an intent reads the exclusions back and shows the library
        // folder unchecked.
        Activity again = Robolectric.buildActivity(ScanFoldersActivity.class).setup().get();
        ScanFoldersAdapter shown = (ScanFoldersAdapter) ((RecyclerView) again.findViewById(R.id.folder_recycler_view)).getAdapter();
        waitUntil(() -> again.findViewById(R.id.select_all).isShown());
        assertEquals(Collections.singletonList(known.getPath()), shown.getUnselectedPaths());
    }

    @Test
    public void aScanWithNoFoldersToScanEnds() throws Exception {
        // Clearing the media store and deleting the new folder's files leaves no library folder
        // and nothing new to scan.
        provider.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        for (File file : fresh.listFiles()) assertTrue(file.delete());
        // The folder list, empty, loads on the spot (io runs in place), before Scan is pressed.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Lets the empty folder list reach the screen before Scan is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        tap(scan.getWindow().getDecorView(), "Scan");
        waitUntil(() -> text(scan, R.id.scan_progress_textview).equals("0 songs found"));
        assertEquals("Done", text(scan, R.id.scan_button));
    }

    @Test
    public void leavingMidScanAsksFirst() throws Exception {
        Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Holding at the first insert keeps the scan running while back is pressed.
        holdScanAt(scan, 1);
        tap(scan.getWindow().getDecorView(), "Scan");
        waitUntil(() -> reached.getCount() == 0);

        // Back during a scan shows a confirmation dialog instead of finishing.
        scan.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!scan.isFinishing());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Exit");
        // The held scan is released only after Exit is tapped, so the screen finishes while the
        // scan is still blocked, and the blocked thread does not sit out the 5 s cap.
        release.countDown();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void theScannerSkipsShortSongsOrSmallFilesAsAskedAndDropsVanishedFiles() throws Exception {
        // The file's metadata is set to 120000 ms, two minutes, so only the file-size rule can
        // skip it, never the length rule.
        File small = TestMedia.song(known, "small.mp3", "Small", "Ann", "A", "Pop", 4, 2001, 5);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(small.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        // At 30 seconds this song is under a minute, so only the length rule can skip it.
        File shortSong = TestMedia.song(known, "30s.mp3", "Thirty", "Ann", "A", "Pop", 5, 2001, 30);
        // one.mp3 is deleted but still passed as a stored path, so the scanner must drop it from
        // the library.
        File one = new File(known, "one.mp3");
        assertTrue(one.delete());
        List<String> files = Arrays.asList(small.getPath(), shortSong.getPath());

        // With the length rule off and the size rule on, only Thirty is scanned, and the vanished
        // One leaves the library, which now holds Thirty alone.
        assertEquals(1, scan(files, Collections.singletonList(one.getPath()), false, true).getScannedCount());
        assertEquals(Collections.singletonList("Thirty"), library());
        // With the rules the other way round, only Small is scanned and joins Thirty, which stays
        // from the first run.
        assertEquals(1, scan(files, Collections.emptyList(), true, false).getScannedCount());
        assertEquals(Arrays.asList("Small", "Thirty"), library());
    }

    /**
     * Starts a scan with callbacks that do nothing and polls until the scanner reports it has
     * finished, then returns the scanner so its count can be read.
     */
    private static MediaScanner scan(List<String> files, List<String> stored, boolean shortSong, boolean smallFile) throws Exception {
        MediaScanner scanner = MediaScanner.start(files, stored, shortSong, smallFile, new MediaScanner.Callback() {
            @Override
            public void onProgress(String currentFile) {
            }

            @Override
            public void onComplete() {
            }
        });
        waitUntil(scanner::isFinished);
        return scanner;
    }
}
