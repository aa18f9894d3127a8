// Stand-in for the ad SDK's display helper (the ad SDK is not rebuilt): dp to pixels and screen width,
// as b_2 does them.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** dp converted to pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return b_2.a(context, dp);
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return b_2.a(context);
    }
}
