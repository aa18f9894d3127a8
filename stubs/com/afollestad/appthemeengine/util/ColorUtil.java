// Stand-in for App Theme Engine's colour utilities.
package com.afollestad.appthemeengine.util;

import android.graphics.Color;

public final class ColorUtil {

    private ColorUtil() {
    }

    /** The colour with its alpha multiplied by factor (clamped to 0..255). */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        alpha = Math.max(0, Math.min(255, alpha));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /** Whether the colour is light, so dark text and icons read well on it. */
    public static boolean isColorLight(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6;
    }
}
