package power.musicplayer.audioplayer.mp3player.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The folders kept out of the library unless the user takes them back: the system sound folders
 * and messenger voice notes on internal storage.
 */
public class DefaultExcludedFolders {

    private static final String[] FOLDERS = {Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_NOTIFICATIONS,
            Environment.DIRECTORY_RINGTONES, "WhatsApp/Media/WhatsApp Voice Notes"};

    public static List<String> get() {
        List<String> paths = new ArrayList<>();
        for (String folder : FOLDERS) {
            paths.add(new File(Environment.getExternalStorageDirectory(), folder).getAbsolutePath());
        }
        return paths;
    }
}
