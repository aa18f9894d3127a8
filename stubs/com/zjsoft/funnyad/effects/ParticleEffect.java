// Stand-in for the ad SDK's particle effect base (the ad SDK is not rebuilt): the drawables an
// effect's particles are drawn with.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class ParticleEffect {

    private final Context context;
    private final int[] drawableRes;

    public ParticleEffect(Context context, int[] drawableRes) {
        this.context = context;
        this.drawableRes = drawableRes == null ? new int[0] : drawableRes.clone();
    }

    public Context getContext() {
        return context;
    }

    /** Drawable resources of the effect's particles. */
    public int[] getDrawableRes() {
        return drawableRes.clone();
    }
}
