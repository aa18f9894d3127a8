/*
 * Replaces MediaScannerConnection.scanFile under Robolectric so that scans change the
 * MediaProvider behind the audio content URI. For each path in order, an existing file is added
 * and its row looked up to build a content URI, and the player's song lengths are refreshed; for a
 * missing file its row is deleted and the URI stays null. A given callback is then told of each
 * path with that URI.
 */
package power.musicplayer.audioplayer.mp3player.testing;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * The host's media scanner under Robolectric: a scanned file goes into the media stand-in (with
 * its length for the stand-in player), a vanished one leaves it; then the callback hears of it.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // The local provider is reachable because it runs in the test's own process; the cast
        // expects the "media" authority to be served by a MediaProvider.
        MediaProvider provider = (MediaProvider) client.getLocalContentProvider();
        for (String path : paths) {
            Uri uri = null;
            if (new File(path).exists()) {
                provider.addFile(new File(path));
                // The new row is found by its DATA column equal to the path; if no row matches,
                // the callback gets a null uri.
                try (Cursor cursor = provider.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                        new String[]{path}, null)) {
                    if (cursor.moveToFirst()) {
                        uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
                    }
                }
                // Runs over every row, so the just-added song also gets a duration in
                // ShadowMediaPlayer and can play.
                TestMedia.giveLengthsToPlayer(provider);
            } else {
                provider.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?",
                        new String[]{path});
            }
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
        // The client is released only after every path has been handled.
        client.close();
    }
}
