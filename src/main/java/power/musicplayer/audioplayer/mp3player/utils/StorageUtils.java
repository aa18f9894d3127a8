package power.musicplayer.audioplayer.mp3player.utils;

import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

/**
 * The roots of the device's storage: internal (primary shared) storage and the SD cards.
 */
public class StorageUtils {

    public static String internalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * The root of each secondary storage volume (SD card); null for a volume that is not mounted.
     */
    public static ArrayList<String> getSdCardPaths() {
        ArrayList<String> paths = new ArrayList<>();
        File[] appDirs = ContextCompat.getExternalFilesDirs(AppContext.getInstance().getContext(), null);
        for (int i = 1; i < appDirs.length; i++) {
            String path = appDirs[i] == null ? null : appDirs[i].getAbsolutePath();
            int appPart = path == null ? -1 : path.indexOf("/Android/data/");
            paths.add(appPart == -1 ? path : path.substring(0, appPart));
        }
        return paths;
    }
}
