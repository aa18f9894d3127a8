package power.musicplayer.audioplayer.mp3player.scan;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import power.musicplayer.audioplayer.mp3player.utils.AppContext;

/**
 * Hands audio files to the system media scanner one at a time on its own thread, reporting each
 * file and the end on the main thread. Files of the scanned folders are added to the library,
 * skipping short songs (under a minute) and small files (under 100 KB) when asked; library files
 * that are gone from storage are scanned too, so the scanner drops them.
 */
public class MediaScanner {

    public interface Callback {
        void onProgress(String currentFile);

        void onComplete();
    }

    private static final long SHORT_SONG_MS = 60 * 1000;
    private static final long SHORT_FILE_BYTES = 100 * 1024;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile int done;
    private volatile int total = 1;
    private volatile int scannedCount;

    public static MediaScanner start(List<String> audioFiles, List<String> mediaStorePaths,
                                     boolean ignoreShortSong, boolean ignoreShortFile, Callback callback) {
        MediaScanner scanner = new MediaScanner();
        new Thread(() -> scanner.run(audioFiles, mediaStorePaths, ignoreShortSong, ignoreShortFile, callback),
                "MediaScanner").start();
        return scanner;
    }

    private void run(List<String> audioFiles, List<String> mediaStorePaths, boolean ignoreShortSong,
                     boolean ignoreShortFile, Callback callback) {
        Context context = AppContext.getInstance().getContext();
        List<String> gone = new ArrayList<>();
        for (String path : mediaStorePaths) {
            if (!new File(path).exists()) {
                gone.add(path);
            }
        }
        total = Math.max(1, audioFiles.size() + gone.size());
        for (String path : audioFiles) {
            if (cancelled) return;
            if (!(ignoreShortFile && new File(path).length() < SHORT_FILE_BYTES)
                    && !(ignoreShortSong && isShortSong(path))) {
                scan(context, path);
                scannedCount++;
            }
            done++;
            main.post(() -> callback.onProgress(path));
        }
        for (String path : gone) {
            if (cancelled) return;
            scan(context, path);
            done++;
        }
        finished = true;
        main.post(callback::onComplete);
    }

    /** Waits until the scanner has taken the file in, or gives up after 10 s. */
    private static void scan(Context context, String path) {
        CountDownLatch latch = new CountDownLatch(1);
        MediaScannerConnection.scanFile(context, new String[]{path}, null, (p, uri) -> latch.countDown());
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A song whose length can't be read counts as long. */
    private static boolean isShortSong(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null && Long.parseLong(duration) < SHORT_SONG_MS;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing is left to free.
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void cancel() {
        cancelled = true;
    }

    /** The share of files handled, 0 to 1. */
    public float getProgress() {
        return (float) done / total;
    }

    public int getScannedCount() {
        return scannedCount;
    }
}
