package power.musicplayer.audioplayer.mp3player.utils;

public class CrashLogger {

    /**
     * Any Exception thrown by the logging call is caught here and does not reach the caller.
     */
    public static void log(String msg) {
        try {
            com.crashlytics.android.a_2.a(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
