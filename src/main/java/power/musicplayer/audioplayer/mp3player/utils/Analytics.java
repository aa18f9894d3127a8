/*
 * Sends analytics events, errors and page views to the Android log under one tag; the context
 * argument goes unused.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Context;
import android.util.Log;

/**
 * The analytics service is not rebuilt: events and page views go to the log.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public static void logEventWithValue(Context context, String category, String action, String label, Long value) {
        // The value is joined onto the label, so label "seek" with value 5 logs as "seek = 5".
        logEvent(context, category, action, label + " = " + value);
    }

    public static void logError(Context context, String title, Throwable error, boolean isFatal) {
        // Fatal errors differ only by a suffix, and the throwable's stack trace is logged with the
        // message.
        Log.e(TAG, "error " + title + (isFatal ? " (fatal)" : ""), error);
    }

    public static void logPage(Context context, String screen) {
        Log.i(TAG, "page " + screen);
    }
}
