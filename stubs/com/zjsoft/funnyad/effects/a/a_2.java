// Stand-in for the ad SDK's particle provider (the ad SDK is not rebuilt), under the callers' ProGuard name.
package com.zjsoft.funnyad.effects.a;

import android.graphics.Rect;

import com.zjsoft.funnyad.effects.b.b_2;

public interface a_2 {

    /** A fresh set of particles inside bounds. */
    b_2[] a(Rect bounds);
}
