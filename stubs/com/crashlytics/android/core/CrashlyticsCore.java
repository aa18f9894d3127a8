// Stand-in for Crashlytics' core singleton, CrashlyticsCore (Crashlytics is not rebuilt).
// log(String) writes the message to android.util.Log.
package com.crashlytics.android.core;

import android.util.Log;

public final class CrashlyticsCore {

    private static final CrashlyticsCore INSTANCE = new CrashlyticsCore();

    private CrashlyticsCore() {
    }

    /** The single instance. */
    public static CrashlyticsCore getInstance() {
        return INSTANCE;
    }

    /** Logs a breadcrumb message. */
    public void log(String message) {
        Log.i("CrashLog", String.valueOf(message));
    }
}
