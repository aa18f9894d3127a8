// Stand-in for Crashlytics' static log call (Crashlytics is not rebuilt).
// The message goes to android.util.Log instead of a crash report.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    static final String TAG = "CrashLog";

    private Crashlytics() {
    }

    /** Logs a breadcrumb message. */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
