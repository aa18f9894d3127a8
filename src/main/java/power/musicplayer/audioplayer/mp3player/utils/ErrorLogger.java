package power.musicplayer.audioplayer.mp3player.utils;

import android.util.Log;

/**
 * Logs an error with its stack trace; never throws.
 */
public class ErrorLogger {

    public static void log(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
