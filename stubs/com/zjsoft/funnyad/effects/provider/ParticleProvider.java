// Stand-in for the ad SDK's particle provider (the ad SDK is not rebuilt).
package com.zjsoft.funnyad.effects.provider;

import android.graphics.Rect;

import com.zjsoft.funnyad.effects.particle.Particle;

public interface ParticleProvider {

    /** A fresh set of particles inside bounds. */
    Particle[] createParticles(Rect bounds);
}
