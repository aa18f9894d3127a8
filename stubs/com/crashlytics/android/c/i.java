// Stand-in for the crash reporter's core singleton (Crashlytics is not rebuilt).
// e() returns the single instance; a(String) writes the message to android.util.Log.
package com.crashlytics.android.c;

import android.util.Log;

public final class i {

    private static final i INSTANCE = new i();

    private i() {
    }

    /** The single instance. */
    public static i e() {
        return INSTANCE;
    }

    /** Logs a breadcrumb message. */
    public void a(String message) {
        Log.i("CrashLog", String.valueOf(message));
    }
}
