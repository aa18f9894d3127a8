// Stand-in for the ad SDK's particle factory (the ad SDK is not rebuilt), under the callers' ProGuard
// name: a particle with one of the effect's drawables at a random place inside the bounds.
package com.zjsoft.funnyad.effects.b;

import android.content.Context;
import android.graphics.Rect;

import java.util.Random;

public final class a_2 {

    private static final Random RANDOM = new Random();

    private a_2() {
    }

    public static b_2 a(Context context, com.zjsoft.funnyad.effects.a_2 effect, Rect bounds) {
        int[] drawables = effect.getDrawableRes();
        int drawableRes = drawables.length == 0 ? 0 : drawables[RANDOM.nextInt(drawables.length)];
        float x = bounds.left + RANDOM.nextFloat() * bounds.width();
        float y = bounds.top + RANDOM.nextFloat() * bounds.height();
        return new b_2(drawableRes, x, y);
    }
}
