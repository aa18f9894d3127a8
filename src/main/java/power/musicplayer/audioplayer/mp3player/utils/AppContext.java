/*
 * Keeps one process-wide Context wrapper. The first init call stores its context and later calls
 * are ignored. getInstance throws IllegalStateException until init has run, and the stored context
 * stays referenced for the life of the process.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;

public class AppContext {

    private final Context context;
    private static AppContext instance;

    private AppContext(final Context context) {
        this.context = context;
    }

    public static void init(final Context context) {
        if (instance == null) {
            instance = new AppContext(context);
        }
    }

    public static AppContext getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Android context was not initialized.");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
