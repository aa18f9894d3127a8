// Part of the ad SDK stand-in (the ad SDK is not rebuilt): what every ad listener answers, so the
// request list can report "no ad" to any of them.
package com.zjsoft.baseadlib.a.b;

import android.content.Context;

import com.zjsoft.baseadlib.a.b_2;

public interface AdListener {

    /** The ad failed to load. */
    void a(Context context, b_2 error);

    /** The ad was clicked. */
    void c(Context context);
}
