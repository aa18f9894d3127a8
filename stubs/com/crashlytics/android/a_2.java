// Stand-in for the crash reporter's static log call (Crashlytics is not rebuilt).
// The message goes to android.util.Log instead of a crash report.
package com.crashlytics.android;

import android.util.Log;

public final class a_2 {

    static final String TAG = "CrashLog";

    private a_2() {
    }

    /** Logs a breadcrumb message. */
    public static void a(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
