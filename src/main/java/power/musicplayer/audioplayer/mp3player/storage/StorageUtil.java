package power.musicplayer.audioplayer.mp3player.storage;

import android.content.Context;

import java.io.File;

/**
 * Folders the app keeps files in.
 */
public class StorageUtil {

    /** The cache folder for cropped cover images, made if missing; the path ends in "/". */
    public static String getArtworkCacheDir(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "artwork");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
