/*
 * Sends a message to the Crashlytics log; any Exception it throws is printed and not passed on to
 * the caller.
 */
package power.musicplayer.audioplayer.mp3player.utils;

public class CrashLogger {

    public static void log(String msg) {
        try {
            com.crashlytics.android.Crashlytics.log(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
