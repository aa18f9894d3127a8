/*
 * Logs a message to Crashlytics when called on the main thread; it does not throw, so the caller
 * continues either way.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.os.Looper;

public class ThreadUtils {

    public static void ensureNotOnMainThread() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            com.crashlytics.android.core.CrashlyticsCore.getInstance().log("ThreadUtils ensureNotOnMainThread() failed");
        }
    }
}
