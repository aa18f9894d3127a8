// Stand-in for the ad SDK's particle factory (the ad SDK is not rebuilt): a particle with one of the
// effect's drawables at a random place inside the bounds.
package com.zjsoft.funnyad.effects.particle;

import android.content.Context;
import android.graphics.Rect;

import com.zjsoft.funnyad.effects.ParticleEffect;

import java.util.Random;

public final class ParticleFactory {

    private static final Random RANDOM = new Random();

    private ParticleFactory() {
    }

    public static Particle create(Context context, ParticleEffect effect, Rect bounds) {
        int[] drawables = effect.getDrawableRes();
        int drawableRes = drawables.length == 0 ? 0 : drawables[RANDOM.nextInt(drawables.length)];
        float x = bounds.left + RANDOM.nextFloat() * bounds.width();
        float y = bounds.top + RANDOM.nextFloat() * bounds.height();
        return new Particle(drawableRes, x, y);
    }
}
