// Stand-in for the ad SDK's density helper (the ad SDK is not rebuilt): dp to pixels, as b_2 does it.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public final class DensityUtils {

    private DensityUtils() {
    }

    /** dp converted to pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return b_2.a(context, dp);
    }
}
