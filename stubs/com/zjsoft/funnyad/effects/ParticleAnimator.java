// Stand-in for the ad SDK's particle animator (the ad SDK is not rebuilt): a ValueAnimator running
// from 0 to 1 whose particles come from the provider when it starts. No ad is ever shown, so nothing
// draws them.
package com.zjsoft.funnyad.effects;

import android.graphics.Paint;
import android.graphics.Rect;

import com.zjsoft.funnyad.effects.particle.Particle;
import com.zjsoft.funnyad.effects.provider.ParticleProvider;

public class ParticleAnimator extends android.animation.ValueAnimator {

    private final ParticleProvider provider;
    private final Rect bounds;
    private final Paint paint;
    private Particle[] particles = new Particle[0];

    public ParticleAnimator(ParticleProvider provider, Rect bounds, Paint paint) {
        this.provider = provider;
        this.bounds = new Rect(bounds);
        this.paint = paint;
        setFloatValues(0f, 1f);
        setDuration(3000);
    }

    @Override
    public void start() {
        Particle[] made = provider == null ? null : provider.createParticles(bounds);
        particles = made == null ? new Particle[0] : made;
        super.start();
    }

    public Particle[] getParticles() {
        return particles;
    }

    public Paint getPaint() {
        return paint;
    }
}
